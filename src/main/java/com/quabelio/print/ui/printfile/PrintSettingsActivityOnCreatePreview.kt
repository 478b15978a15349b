/*
 * Runs on the main thread: it stops the loading indicator, shows previewBitmap in ivImg and
 * updates the page number.
 */
package com.quabelio.print.ui.printfile

class PrintSettingsActivityOnCreatePreview(
    private val activity: PrintSettingsActivity
) {
    operator fun invoke() {
        activity.stopLoading()
        activity.binding.ivImg.setImageBitmap(activity.previewBitmap)
        activity.setPageNumber()
    }
}
