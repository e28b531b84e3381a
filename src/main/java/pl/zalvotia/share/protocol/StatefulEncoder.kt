/*
 * Appends integers in little-endian order and byte arrays to one growing buffer through chained
 * calls, each returning the same encoder; toByteArray copies out everything written so far.
 */
package pl.zalvotia.share.protocol

import java.io.ByteArrayOutputStream

/** Little-endian builder for frame body bytes. */
class StatefulEncoder {
    private val out = ByteArrayOutputStream(64)

    fun u8(v: Int): StatefulEncoder { out.write(v and 0xFF); return this }
    fun u16(v: Int): StatefulEncoder {
        out.write(v and 0xFF)
        // Bits above 16 are dropped, so 0x1234 writes 0x34 then 0x12.
        out.write((v ushr 8) and 0xFF)
        return this
    }
    fun u32(v: Long): StatefulEncoder {
        out.write((v and 0xFF).toInt())
        out.write(((v ushr 8) and 0xFF).toInt())
        out.write(((v ushr 16) and 0xFF).toInt())
        out.write(((v ushr 24) and 0xFF).toInt())
        return this
    }
    fun u64(v: Long): StatefulEncoder {
        var value = v
        // ushr shifts in zeros, so negative values still emit exactly eight bytes, lowest first.
        for (i in 0 until 8) {
            out.write((value and 0xFF).toInt())
            value = value ushr 8
        }
        return this
    }
    /** Writes the bytes prefixed with their length as u16. */
    fun bytes(b: ByteArray): StatefulEncoder {
        u16(b.size)
        out.write(b)
        return this
    }
    fun bytesNoHeader(b: ByteArray): StatefulEncoder {
        // No length prefix, so the reader must already know this size.
        out.write(b)
        return this
    }
    fun toByteArray(): ByteArray = out.toByteArray()
}
