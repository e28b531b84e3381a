package pl.zalvotia.share.net

/** A connection error as the main screen's dialog and the ConnError alert show it. */
data class UiError(
    val title: String,
    val detail: String?,
    val actions: List<UiErrorAction> = emptyList(),
)
