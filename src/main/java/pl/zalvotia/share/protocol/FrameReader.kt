package pl.zalvotia.share.protocol

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Little-endian reader for frame bytes, the counterpart of [StatefulEncoder]. Reading past the end
 * throws java.nio.BufferUnderflowException.
 */
class FrameReader(bytes: ByteArray, offset: Int = 0) {
    private val buf = ByteBuffer.wrap(bytes, offset, bytes.size - offset).order(ByteOrder.LITTLE_ENDIAN)

    fun u8(): Int = buf.get().toInt() and 0xFF
    fun u16(): Int = buf.getShort().toInt() and 0xFFFF
    fun u32(): Long = buf.getInt().toLong() and 0xFFFFFFFFL
    fun u64(): Long = buf.getLong()
    /** Bytes prefixed with their length as u16. */
    fun bytes(): ByteArray = ByteArray(u16()).also { buf.get(it) }
}
