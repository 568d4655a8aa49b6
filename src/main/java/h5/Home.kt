package h5

data class BannerItem(val url: String, val resId: Int)

/** A feature entry of the home page; code names the screen it opens. */
data class HomeQuickLinkItem(
    val title: String,
    val image: String? = null,
    val imageId: String? = null,
    val hotTag: Boolean = false,
    val code: String = "",
)

data class HomeFeatureItem(val title: String, val subTitle: String)

data class HomeBannersEntity(val data: List<HomeQuickLinkItem>)

data class HomeQuickLinksEntity(val data: ArrayList<HomeQuickLinkItem>, val data2: ArrayList<HomeQuickLinkItem>)

/** One tab of the category row and the features on its page. */
data class HomeCategory(val name: String, val items: ArrayList<HomeQuickLinkItem>)

data class HomeCategoriesEntity(val data: List<HomeCategory>)

/** The home page as the server hands it out: homeConfig holds the quick links. */
data class HomeConfig(
    val homeConfig: List<HomeQuickLinkItem>,
    val banners: List<HomeQuickLinkItem> = emptyList(),
    val quickLinks2: ArrayList<HomeQuickLinkItem> = ArrayList(),
    val categories: List<HomeCategory> = emptyList(),
)
