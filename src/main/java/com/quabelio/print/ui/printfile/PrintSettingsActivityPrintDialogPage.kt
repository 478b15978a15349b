/*
 * Shows a zero-based list position on the progress dialog as a one-based page, so index 0 shows as
 * 1.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.dialog.ProcessDialog

class PrintSettingsActivityPrintDialogPage(
    private val dialog: ProcessDialog,
    private val index: Int
) {
    operator fun invoke() {
        dialog.setCurrentPage(index + 1)
    }
}
