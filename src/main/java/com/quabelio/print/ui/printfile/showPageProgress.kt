/*
 * Shows printing progress in the dialog, as a one-based page number.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog

suspend fun showPageProgress(
    dialog: ProcessDialog, currentPageIndex: Int,
    activity: PrintSettingsActivity,
    pageCountList: ArrayList<Int>
) {
    dialog.setCurrentPage(currentPageIndex + 1)
    // Index 2 with five list entries passes 3 and 5 to the format string.
    val content =
        activity.getString(
            R.string.printing_page,
            currentPageIndex + 1,
            pageCountList.size
        )
    dialog.setContent(content)
}
