package com.quabelio.print.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Toasts that may be called from any thread; a null text shows nothing.
 */
object ToastUtil {
    @JvmStatic
    fun longToast(context: Context, text: String?) {
        show(context, text, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun shortToast(context: Context, text: String?) {
        show(context, text, Toast.LENGTH_SHORT)
    }

    private fun show(context: Context, text: String?, duration: Int) {
        if (text == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, duration).show() }
        }
    }
}
