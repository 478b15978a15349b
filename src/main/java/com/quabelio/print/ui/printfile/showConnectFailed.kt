/*
 * Reports a failed printer connection by long toast, closes the progress dialog, then has the
 * activity's presenter create the printer again.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.utils.ToastUtil

suspend fun showConnectFailed(activity: PrintSettingsActivity, dialog: ProcessDialog) {
    ToastUtil.longToast(activity, activity.getString(R.string.string_print_connect_fail))
    dialog.dismiss()
    // 重新创建Printer
    activity.mPresenter.createPrinter()
}
