package pl.zalvotia.share.ui

/** What the identity screen shows after a refresh or a clear: the stored key as hex, if any. */
internal data class IdentityUiResult(val storedKeyHex: String?)
