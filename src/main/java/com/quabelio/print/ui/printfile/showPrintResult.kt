/*
 * Writes a page's print outcome into the progress dialog using one-based page numbers; neither
 * branch dismisses the dialog.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog

suspend fun showPrintResult(
    isPrintSuccess: Boolean,
    dialog: ProcessDialog,
    activity: PrintSettingsActivity,
    currentPageIndex: Int,
    pageCountList: ArrayList<Int>
) {
    if (isPrintSuccess) {
        val content = activity.getString(
                    R.string.print_command_success,
                    currentPageIndex + 1
                )
        dialog.setContent(content)
        // On the last page, such as index 2 of three entries, the overall success text replaces
        // the per-page message.
        if (currentPageIndex == pageCountList.size - 1) {
            val contentSuccess = activity.getString(R.string.qr_success)
            dialog.setContent(contentSuccess)
        }
    } else {
        val content = activity.getString(R.string.print_command_failed, currentPageIndex + 1)
        dialog.setContent(content)
    }
}
