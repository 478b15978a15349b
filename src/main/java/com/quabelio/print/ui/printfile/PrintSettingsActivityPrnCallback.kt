/*
 * OkHttp callback that moves sending forward one position at a time. A successful response resets
 * the dialog's failure count and calls printByPrinterUrlForMyself for position i + 1. A non-2xx
 * status is routed into onFailure.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.dialog.ProcessDialog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException
import java.util.ArrayList

class PrintSettingsActivityPrnCallback(
    private val i: Int,
    private val activity: PrintSettingsActivity,
    private val list: ArrayList<Int>,
    private val imageUrl: String,
    private val dialog: ProcessDialog,
) : Callback {
    /**
     * A failed or refused send repeats the same position i, through resendOrFail.
     */
    override fun onFailure(call: Call, e: IOException) {
        Timber.i("————Failed " + i + ":" + (i) + " Cause：$e")
        dialog.resendOrFail { activity.printByPrinterUrlForMyself(list, imageUrl, i, dialog) }
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
        // Closing the response first does no harm, because isSuccessful reads only the status code
        // and holds for 200 to 299; for example, HTTP 500 becomes an IOException failure.
        if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
        dialog.sendFailures = 0
        Timber.i("————Succeeded " + i + ":" + (i))
        activity.printByPrinterUrlForMyself(list, imageUrl, i + 1, dialog)
    }
}
