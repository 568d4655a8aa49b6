package state

/** Switches the server hands out with the app config. */
data class AppConfig(
    val trial: Boolean = false,
    val login: Boolean = false,
    val privacyChecked: Boolean = false,
    val subscribeRule: Boolean = false,
    val natureVideo: Boolean = false,
    val hideQuickLink2: Boolean = false,
    /** Support contact shown on the feedback screen. */
    val contact: String? = null,
    /** Free uses per feature code for users without VIP. */
    val freeCounts: Map<String, Int>? = null,
)
