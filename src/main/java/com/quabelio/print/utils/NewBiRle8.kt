package com.quabelio.print.utils

import java.io.ByteArrayOutputStream

/**
 * The printer's byte stream.
 *
 * A strip is its rows packed one bit a pixel, dark = 1, most significant bit first, each row
 * padded to whole bytes. A page is ESC 'B' 'P', a duplex byte (0 or 1), bytes per row (2 bytes,
 * big-endian), row count (2), data length (4, the encoded bytes that follow), then the page's rows
 * run-length encoded as (count 1 to 255, byte) pairs. The document head is ESC 'B' 'D' 'S' and the
 * foot ESC 'B' 'D' 'E', each followed by the duplex byte.
 */
object NewBiRle8 {
    const val ESC: Byte = 0x1B

    fun getHeadForDoc(isDouble: Boolean): Collection<Byte> = docMark('S', isDouble)

    fun getFootForDoc(isDouble: Boolean): Collection<Byte> = docMark('E', isDouble)

    private fun docMark(c: Char, isDouble: Boolean): List<Byte> =
        listOf(ESC, 'B'.code.toByte(), 'D'.code.toByte(), c.code.toByte(), duplexByte(isDouble))

    fun duplexByte(isDouble: Boolean): Byte = if (isDouble) 1 else 0

    /**
     * Runs of the same byte become (count, byte) pairs, a run longer than 255 being split.
     */
    fun encode(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream(data.size / 8 + 2)
        var i = 0
        while (i < data.size) {
            val b = data[i]
            var n = 1
            while (n < 255 && i + n < data.size && data[i + n] == b) n++
            out.write(n)
            out.write(b.toInt())
            i += n
        }
        return out.toByteArray()
    }
}
