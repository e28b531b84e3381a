package pl.zalvotia.share.protocol

/**
 * First byte of every datagram. HELLO and HANDSHAKE travel in the clear; the others are sealed
 * with the session's inner key behind a header of type (u8) and connection id (u64).
 */
object FrameType {
    /** Client -> server: u16 protocol version, client's X25519 key (u16-prefixed). */
    const val HELLO = 0x01
    /** Server -> client: u8 status, u64 connection id, server's X25519 key, Ed25519 signature. */
    const val HANDSHAKE = 0x02
    /** u32 nonce. */
    const val PING = 0x10
    /** u32 echoed nonce, u32 viewer count, the share's access key (u16-prefixed UTF-8). */
    const val PONG = 0x11
    /** f64 lat, f64 lon, f32 speed, f32 direction (as raw bits; NaN when unknown). */
    const val POSITION = 0x12
    /** GPS status name (u16-prefixed UTF-8). */
    const val META = 0x13
    /** Empty: the sender ends the session. */
    const val BYE = 0x14
}
