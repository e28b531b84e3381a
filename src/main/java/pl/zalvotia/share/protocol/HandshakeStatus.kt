package pl.zalvotia.share.protocol

/** Status byte of the server's handshake reply. */
object HandshakeStatus {
    const val OK = 0
    /** The client's protocol version is older than the server accepts. */
    const val PROTO_TOO_LOW = 1
    /** The client's protocol version is newer than the server knows. */
    const val PROTO_TOO_HIGH = 2
    /** Any other value: the server refuses the session. */
    const val REFUSED = 3
}
