/*
 * Builds the print command for position i of a page list and passes it to the activity's
 * addHeader. Page numbers come from the list, and -1 yields a blank bitmap. Image jobs convert
 * bitmapForPrint instead of opening a document. The rendered bitmap is stored in the activity's
 * bitmapForAll and converted to commands by PrintScope; for documents it is recycled afterwards.
 * The dialog's page counter is updated on the main thread while rendering goes on.
 */
package com.quabelio.print.ui.printfile

import com.artifex.mupdf.fitz.Document
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.scopes.PrintScope
import com.quabelio.print.utils.DoublePrinterUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.ArrayList

class PrintSettingsActivityPrintPages(
    private val list: ArrayList<Int>,
    private val i: Int,
    private val activity: PrintSettingsActivity,
    private val imageUrl: String,
    private val dialog: ProcessDialog,
) {
    suspend operator fun invoke() {
        val converter = PrintScope()
        // i indexes the list, not the document; for example, a list of [3, -1] at i = 1 gives a
        // blank page.
        val pageNo = list.toIntArray()[i]
        GlobalScope.launch(Dispatchers.Main) {
            PrintSettingsActivityPrintDialogPage(dialog, i).invoke()
        }
        if (activity.isImage) {
            activity.bitmapForAll =
                converter.pageToBitmap(
                    activity.bitmapForPrint!!, 0, true, activity.brightness
                )
        } else {
            // The document is reopened from fileByteArray on every call and destroyed before the
            // command is built.
            activity.document =
                Document.openDocument(activity.fileByteArray, "")
            Timber.d("Currently processing page：$i")
            // -1 stands for a blank page
            if (pageNo == -1) {
                activity.bitmapForAll =
                    converter.pageToBitmap(
                        DoublePrinterUtils.createEmptyBitmap(),
                        0, true, activity.brightness
                    )
            } else {
                val mPage = activity.document!!.loadPage(pageNo)
                if (activity.checkDoubleAndLong(i)) {
                    activity.bitmapForAll =
                        converter.pageToBitmapForPage(
                            mPage, 180, true, activity.brightness
                        )
                } else {
                    activity.bitmapForAll =
                        converter.pageToBitmapForPage(
                            mPage, 0, false, activity.brightness
                        )
                }
                mPage.destroy()
            }
            activity.document!!.destroy()
        }
        val printCmdArr =
            converter.bitmapToCommand(activity.bitmapForAll!!, activity.isDouble)
        // When no command comes back, addHeader is skipped and this position is not passed on.
        if (printCmdArr != null) {
            activity.addHeader(
                list, imageUrl, printCmdArr, i, dialog
            )
        }
        // Image jobs leave bitmapForAll unrecycled and clear firstImage instead.
        if (!activity.isImage) {
            activity.bitmapForAll!!.recycle()
        } else {
            activity.firstImage = false
        }
        Timber.d("Command completed：" + (i + 1) + " pages")
    }
}
