package sticker

import com.qb.effect.resource.Material

class StickerItem(val name: String, val icon: String, @JvmField val material: Material)

/** A tab of the sticker board. */
class StickerCategory(val name: String, val items: List<StickerItem>)
