/*
 * Prints a list of page numbers to a USB printer one page at a time. Each page is rendered to a
 * bitmap, turned into printer command bytes and sent with PrintScope.print. State passes between
 * steps through the activity: file bytes, the image flag, the current bitmap and the connected
 * device. A job header goes before the first page's bytes and a footer after the last page's, so
 * pages must be sent in order. Progress and errors are shown by launching onto the main thread,
 * while the loop keeps running on the caller's context.
 */
package com.quabelio.print.ui.printfile

import com.artifex.mupdf.fitz.Document
import com.google.common.primitives.Bytes
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.scopes.PrintScope
import com.quabelio.print.utils.DoublePrinterUtils
import com.quabelio.print.utils.NewBiRle8
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun printUsbPages(
    pages: ArrayList<Int>,
    mActivity: PrintSettingsActivity,
    dialog: ProcessDialog
) {
    val printScope = PrintScope()
    // The index controls where the header and footer go and drives progress. The page value is the
    // document page number, where -1 stands for a blank page.
    for ((index,page) in pages.withIndex()) {
        GlobalScope.launch(Dispatchers.Main) {
            showPageProgress(dialog, index, mActivity, pages)
        }
        //获取了pdf文档，现在要选出相应的页来打印
        if (mActivity.fileByteArray == null && !mActivity.isImage) {
            GlobalScope.launch(Dispatchers.Main) {
                showFileLoadFailed(mActivity, dialog)
            }
            return
        }
        //是图片就直接转变成bitmap，不是就转pdf
        if (mActivity.isImage) {
            mActivity.bitmapForAll =
                printScope.pageToBitmap(mActivity.bitmapForPrint!!, 0, true, mActivity.brightness)
        } else {
            // The document is reopened from the bytes for every page and destroyed at the end of
            // that page's iteration.
            mActivity.document = Document.openDocument(mActivity.fileByteArray, "")
            if (page == -1) {
                mActivity.bitmapForAll =
                    printScope.pageToBitmap(DoublePrinterUtils.createEmptyBitmap(), 0, true, mActivity.brightness)
            } else {
                val documentPage = mActivity.document!!.loadPage(page)
                // When checkDoubleAndLong holds for this index, the page is rendered rotated by
                // 180 with the flag set to true.
                if (mActivity.checkDoubleAndLong(index)) {
                    mActivity.bitmapForAll =
                        printScope.pageToBitmapForPage(documentPage, 180, true, mActivity.brightness)
                } else {
                    mActivity.bitmapForAll =
                        printScope.pageToBitmapForPage(documentPage, 0, false, mActivity.brightness)
                }
                documentPage.destroy()
            }
            mActivity.document!!.destroy()
        }

        //验证是否生成成功了bitmap，生成了就转指令，没生成就结束打印
        if (mActivity.bitmapForAll == null) {
            GlobalScope.launch(Dispatchers.Main) {
                showBitmapGenerateFailed(mActivity, dialog)
            }
            break
        }
        val bitmap = mActivity.bitmapForAll!!
        var bytes: ByteArray? =
            printScope.bitmapToCommand(bitmap, mActivity.isDouble)
        // In a one-page job, index 0 is also the last index, so the header and the footer wrap the
        // same bytes.
        if (index == 0) {
            val headForDoc =
                NewBiRle8.getHeadForDoc(mActivity.isDouble)
            val originData = ArrayList<Byte>()
            originData.addAll(headForDoc)
            originData.addAll(bytes!!.toList())
            bytes = Bytes.toArray(originData)
        }
        if (index == pages.size - 1) {
            val footForDoc =
                NewBiRle8.getFootForDoc(mActivity.isDouble)
            val originData = ArrayList<Byte>()
            originData.addAll(bytes!!.toList())
            originData.addAll(footForDoc)
            bytes = Bytes.toArray(originData)
        }

        if (bytes == null) {
            GlobalScope.launch(Dispatchers.Main) {
                showPrintCommandGenerateFailed(mActivity, dialog)
            }
            return
        }

        if (mActivity.mPresenter.entity == null) {
            GlobalScope.launch(Dispatchers.Main) {
                showConnectFailed(mActivity, dialog)
            }
            return
        }
        val device = mActivity.mPresenter.entity!!
        val success = printScope.print(device, bytes)
        GlobalScope.launch(Dispatchers.Main) {
            showPrintResult(
                success,
                dialog,
                mActivity,
                index,
                pages
            )
        }
        //手动回收一下
        if (!mActivity.isImage) {
            mActivity.bitmapForAll!!.recycle()
        } else {
            mActivity.firstImage = false
        }
        Timber.d("USB print command completed：${index + 1} pages")
        // needClose is checked only after a page has been sent, so the current page always
        // finishes before the loop stops.
        if (mActivity.needClose) {
            break
        }

    }
}
