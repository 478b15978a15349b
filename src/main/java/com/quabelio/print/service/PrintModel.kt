package com.quabelio.print.service

import android.graphics.Bitmap
import android.graphics.Color

class PrintModel {
    /**
     * Packs a strip's rows one bit a pixel, dark (grey below 128) = 1, most significant bit
     * first, each row padded to whole bytes.
     */
    fun getPrinterCommand(strip: Bitmap): ByteArray {
        val width = strip.width
        val bytesPerRow = (width + 7) / 8
        val out = ByteArray(bytesPerRow * strip.height)
        val row = IntArray(width)
        for (y in 0 until strip.height) {
            strip.getPixels(row, 0, width, 0, y, width, 1)
            for (x in 0 until width) {
                val c = row[x]
                if (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) {
                    val i = y * bytesPerRow + x / 8
                    out[i] = (out[i].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
        }
        return out
    }
}
