package pl.zalvotia.share.protocol

/**
 * Server -> client handshake reply: the server's ECDH public key, its signature,
 * a status code and the id assigned to this connection.
 */
data class ServerHandshakeFrame(
    val ecdh: ByteArray,
    val signature: ByteArray,
    val status: Int,
    val connectionId: Long,
)
