package com.quabelio.print.utils

import com.quabelio.print.base.base.xMaxi
import java.nio.ByteBuffer

/**
 * Wraps a page's packed rows (xMaxi pixels wide) into a page block, as NewBiRle8 describes.
 */
object PrintUtils {
    fun zipComForPc(rows: ByteArray): ByteArray = pageBlock(rows, false)

    fun zipComDoubleForPc(rows: ByteArray): ByteArray = pageBlock(rows, true)

    private fun pageBlock(rows: ByteArray, isDouble: Boolean): ByteArray {
        val bytesPerRow = (xMaxi + 7) / 8
        val data = NewBiRle8.encode(rows)
        return ByteBuffer.allocate(12 + data.size)
            .put(NewBiRle8.ESC).put('B'.code.toByte()).put('P'.code.toByte())
            .put(NewBiRle8.duplexByte(isDouble))
            .putShort(bytesPerRow.toShort())
            .putShort((rows.size / bytesPerRow).toShort())
            .putInt(data.size)
            .put(data)
            .array()
    }
}
