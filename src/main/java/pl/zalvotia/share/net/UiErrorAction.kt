package pl.zalvotia.share.net

/** A button that the error dialog offers beside OK. */
sealed class UiErrorAction {
    data class OpenUrl(val label: String, val url: String) : UiErrorAction()
}
