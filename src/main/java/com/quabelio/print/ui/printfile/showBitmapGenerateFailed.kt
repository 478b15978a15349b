/*
 * Reports a failed bitmap generation to the user with a long toast and then dismisses the progress
 * dialog.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.utils.ToastUtil

suspend fun showBitmapGenerateFailed(activity: PrintSettingsActivity, dialog: ProcessDialog) {
    ToastUtil.longToast(activity, activity.getString(R.string.toast_bitmap_generate_failed))
    dialog.dismiss()
}
