package com.qb.effect.ui

import sticker.StickerItem

/** Hands a chosen sticker, with its category, to the camera's sticker controller. */
class StickerSelectListener(@JvmField val host: BeautyAndStickerActivity, @JvmField val category: Int) :
    StickerFragment.OnStickerSelectListener {
    override fun onStickerSelect(item: StickerItem, position: Int) {
        host.stickerController.onStickerSelected(item, category, position)
    }
}
