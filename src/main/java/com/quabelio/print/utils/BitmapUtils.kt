package com.quabelio.print.utils

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object BitmapUtils {
    /**
     * The image behind the uri, or null when it can't be opened or decoded.
     */
    fun getBitmap(application: Application, uri: Uri): Bitmap? = try {
        application.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }
}
