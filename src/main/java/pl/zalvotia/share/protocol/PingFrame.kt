package pl.zalvotia.share.protocol

/** Keepalive ping carrying a nonce. */
data class PingFrame(val nonce: Int)
