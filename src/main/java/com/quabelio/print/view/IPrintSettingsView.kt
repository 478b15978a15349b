package com.quabelio.print.view

import android.app.Activity
import android.content.Context

/**
 * What PrintSettingsPresenter reads from and asks of a print screen.
 */
interface IPrintSettingsView {
    val context: Context
    val activity: Activity

    /** MIME type of the file to print. */
    val type: String?
    val totalPages: Int

    /** 0-based page shown in the preview. */
    val currentPage: Int

    /** Page ranges typed by the user, such as "1,3-4". */
    val customPage: String

    /** Prints the 0-based pages of list on the network printer at url. */
    fun printerByUrl(list: ArrayList<Int>, url: String)

    fun startLoading(isBg: Boolean)

    fun stopLoading()
}
