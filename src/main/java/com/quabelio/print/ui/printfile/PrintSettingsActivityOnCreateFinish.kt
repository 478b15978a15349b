/*
 * Shows the toast_03 message and closes the activity; the load step launches it on the main thread
 * when there are no file bytes.
 */
package com.quabelio.print.ui.printfile

import com.quabelio.print.R

class PrintSettingsActivityOnCreateFinish(
    private val activity: PrintSettingsActivity
) {
    operator fun invoke() {
        activity.showToastShortCommon(activity.getString(R.string.toast_03))
        activity.finish()
    }
}
