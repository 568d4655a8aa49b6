package app.login

import state.AppState

/** Product analytics; events are sent only after privacy consent. */
object ThinkingAnalytics {

    @JvmStatic
    fun trackEvent(event: String) {
        trackEventWithParams(event, emptyMap())
    }

    @JvmStatic
    fun trackEventWithParams(event: String, params: Map<String, Any?>) {
        if (!AppState.privacyAgreed) return
        DevLog.logInfo("ta event：$event $params")
    }
}
