/*
 * Reports that the file failed to load with a long toast, then dismisses the progress dialog.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.utils.ToastUtil

suspend fun showFileLoadFailed(
    activity: PrintSettingsActivity,
    dialog: ProcessDialog,
) {
    ToastUtil.longToast(activity, activity.getString(R.string.toast_file_load_failed))
    dialog.dismiss()
}
