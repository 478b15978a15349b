/*
 * Reports that building the print command failed with a long toast, then dismisses the progress
 * dialog.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.utils.ToastUtil

suspend fun showPrintCommandGenerateFailed(activity: PrintSettingsActivity, dialog: ProcessDialog) {
    ToastUtil.longToast(
        activity, activity.getString(
            R.string
                .toast_print_command_generate_failed
        )
    )
    dialog.dismiss()
}
