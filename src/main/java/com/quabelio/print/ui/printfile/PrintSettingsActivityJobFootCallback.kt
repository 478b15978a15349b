/*
 * OkHttp callback for the last request of a print run, which ends the progress state: on a network
 * failure it dismisses the dialog, cancels the activity's coroutine context and clears needClose.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.dialog.ProcessDialog
import kotlinx.coroutines.cancel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class PrintSettingsActivityJobFootCallback(
    private val dialog: ProcessDialog,
    private val activity: PrintSettingsActivity
) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        dialog.dismiss()
        activity.coroutineContext?.cancel()
        activity.needClose = false
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
        // Any response, whatever its status code, tears things down only when needClose is set;
        // otherwise the dialog stays open.
        if (activity.needClose) {
            dialog.dismiss()
            activity.coroutineContext?.cancel()
            activity.needClose = false
        }
    }
}
