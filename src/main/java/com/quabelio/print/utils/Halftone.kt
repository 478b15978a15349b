package com.quabelio.print.utils

import android.graphics.Bitmap
import android.graphics.Color

object Halftone {
    private val BAYER = intArrayOf(
        0, 8, 2, 10,
        12, 4, 14, 6,
        3, 11, 1, 9,
        15, 7, 13, 5
    )

    /**
     * Ordered dithering with a 4x4 Bayer matrix: a grey pixel turns black when it is below its
     * cell's threshold, white otherwise.
     */
    fun orderDither(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val i = y * w + x
                val threshold = BAYER[(y and 3) * 4 + (x and 3)] * 16 + 8
                pixels[i] = if (Color.red(pixels[i]) < threshold) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
