/*
 * Builds the first preview of the loaded file. With fileByteArray set, it opens the file with
 * MuPDF, records the page count, draws currentPage into previewBitmap and launches the preview
 * step on the main thread. Without bytes, it launches the finish step instead.
 */
package com.quabelio.print.ui.printfile

import com.artifex.mupdf.fitz.Document
import com.artifex.mupdf.fitz.android.AndroidDrawDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintSettingsActivityOnCreateLoad(
    private val activity: PrintSettingsActivity
) {
    operator fun invoke() {
        if (activity.fileByteArray != null) {
            val mDoc =
                Document.openDocument(activity.fileByteArray, "")
            activity.totalPages = mDoc.countPages()
            val page = mDoc.loadPage(activity.currentPage)
            activity.previewBitmap = AndroidDrawDevice.drawPage(page, 60f)
            // The page and the document are destroyed before the preview step runs; only the drawn
            // bitmap is kept.
            page.destroy()
            mDoc.destroy()
            GlobalScope.launch(Dispatchers.Main) {
                PrintSettingsActivityOnCreatePreview(activity).invoke()
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                PrintSettingsActivityOnCreateFinish(activity).invoke()
            }
        }
    }
}
