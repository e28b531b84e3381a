/*
 * Checks little-endian output, where oversized values keep only their low bytes.
 */
package pl.zalvotia.share.protocol

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class StatefulEncoderTest {
    @Test
    fun writesLittleEndianWithAU16LengthBeforeBytes() {
        val bytes = StatefulEncoder().u8(0x1FF).u16(0x0102).u32(0x1_0A0B0C0DL).u64(0x0102).bytes(byteArrayOf(9, 8)).toByteArray()
        // 0x1FF becomes 0xFF, and the byte array gets a length of 2, 0 in front.
        val expected = intArrayOf(0xFF, 2, 1, 0x0D, 0x0C, 0x0B, 0x0A, 2, 1, 0, 0, 0, 0, 0, 0, 2, 0, 9, 8)
        assertArrayEquals(expected.map { it.toByte() }.toByteArray(), bytes)
    }
}
