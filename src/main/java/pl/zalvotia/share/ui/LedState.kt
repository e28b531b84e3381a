package pl.zalvotia.share.ui

/** Stan wskaźnika LED. */
enum class LedState { Off, Pending, Ok }
