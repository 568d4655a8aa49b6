package h5

data class BannerItem(val url: String, val resId: Int)

data class HomeQuickLinkItem(
    val title: String,
    val image: String? = null,
    val imageId: String? = null,
    val hotTag: Boolean = false,
)

data class HomeFeatureItem(val title: String, val subTitle: String)

data class HomeBannersEntity(val data: List<HomeQuickLinkItem>)

data class HomeQuickLinksEntity(val data: ArrayList<HomeQuickLinkItem>, val data2: ArrayList<HomeQuickLinkItem>)

data class HomeCategoriesEntity(val data: List<String>)

data class HomeConfig(val homeConfig: List<HomeQuickLinkItem>)
