package com.quabelio.print.presenter.inter

import android.net.Uri
import java.io.InputStream

/**
 * The print screen's presenter: USB printer set-up, file conversion to PDF and the page list.
 */
interface IPrintSettingsPresenter {
    fun createPrinter()

    fun uriToStream(uri: Uri): InputStream?

    suspend fun getUriToPDF(uri: Uri): ByteArray?

    suspend fun wordToPDF(inputStream: InputStream): ByteArray

    suspend fun excelToPDF(inputStream: InputStream): ByteArray

    suspend fun pptToPDF(inputStream: InputStream): ByteArray

    fun getPrintPages(resId: Int, count: Int, isDouble: Boolean): ArrayList<Int>

    fun onPrinterInitSuccess()
}
