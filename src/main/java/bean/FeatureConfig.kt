package bean

data class FeatureConfig(val version: String, val config: FeatureItem)

data class ItemMeta(val name: String, val value: String)

/** One node of the feature tree: a group when it has children, a feature to apply otherwise. */
data class FeatureItem(
    val meta: ItemMeta,
    val children: ArrayList<FeatureItem>,
    val code: String,
    val iconUrl: String,
    val imageUrl: String,
    val hot: Boolean,
    val isNew: Boolean,
    val key: String,
    val locked: Boolean,
    val title: String,
    val tag: String,
)

data class ContentItem(val code: String, val title: String, val imageUrl: String)
