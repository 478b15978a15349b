package com.quabelio.print.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.quabelio.print.base.base.xMaxi
import com.quabelio.print.base.base.yMaxi

object DoublePrinterUtils {
    private var lastJobId: Short = 0

    /** A new id for each job read, counting from 1 and wrapping after Short.MAX_VALUE. */
    val jobId: Short
        get() = getJobId()

    @JvmName("nextJobId")
    @Synchronized
    fun getJobId(): Short {
        lastJobId = if (lastJobId == Short.MAX_VALUE) 1 else (lastJobId + 1).toShort()
        return lastJobId
    }

    /** Positions and counts are paired for duplex: true for an even n. */
    fun checkDouble(n: Short): Boolean = n % 2 == 0

    /** A blank (white) page, xMaxi by yMaxi. */
    fun createEmptyBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(xMaxi, yMaxi, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return bitmap
    }
}
