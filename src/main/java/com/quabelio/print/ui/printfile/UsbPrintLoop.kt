/*
 * Prints selected pages over USB one at a time inside a suspending loop. Each page is loaded into
 * the activity's shared bitmapForAll, turned into a printer command through PrintScope, given
 * document header and footer bytes, and sent to the presenter's device entity. Dialog and toast
 * updates are posted to the main thread through GlobalScope while the loop goes on, so they may
 * show after later steps have begun. bitmapForAll is recycled and cleared after each page and on
 * every early exit.
 */
package com.quabelio.print.ui.printfile

import com.google.common.primitives.Bytes
import com.quabelio.print.R
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.model.entity.DeviceEntity
import com.quabelio.print.presenter.PrintSettingsPresenter
import com.quabelio.print.scopes.PrintScope
import com.quabelio.print.utils.BitmapUtils
import com.quabelio.print.utils.NewBiRle8
import com.quabelio.print.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * list holds indices into activity.uriList in print order, and its positions give the dialog's
 * 1-based page numbers. The job stops on a close request, a load failure or a missing device, and
 * skips a page whose command is null.
 */
suspend fun usbPrintLoop(
    list: ArrayList<Int>,
    activity: MoreImagePrintActivity,
    printPresenter: PrintSettingsPresenter,
    dialog: ProcessDialog,
) {
    val printScope = PrintScope()
    val size = list.size
    for (index in 0 until size) {
        // 检查是否需要中断打印
        if (activity.needClose) {
            return
        }
        val page = list[index]
        GlobalScope.launch(Dispatchers.Main) {
            dialog.setCurrentPage(index + 1)
            val content = activity.getString(R.string.printing_page, index + 1, list.size)
            dialog.setContent(content)
        }
        activity.bitmapForAll = BitmapUtils.getBitmap(activity.application, activity.uriList[page])
        if (activity.bitmapForAll == null) {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtil.longToast(activity, activity.getString(R.string.page_load_fail, index + 1))
                dialog.dismiss()
            }
            activity.bitmapForAll?.recycle()
            activity.bitmapForAll = null
            return
        }
        // The processed bitmap replaces the loaded one in bitmapForAll, and the command below is
        // built from it.
        activity.bitmapForAll = printScope.pageToBitmap(activity.bitmapForAll!!, 0, true, activity.brightness)
        var command = printScope.bitmapToCommand(activity.bitmapForAll!!, false)
        if (command != null) {
            // The first page carries the document header and the last page the footer, while
            // middle pages are sent bare, so the pages sent one by one form a single document. A
            // single page carries both.
            command = if (index == 0) {
                Bytes.concat(
                    Bytes.toArray(NewBiRle8.getHeadForDoc(false)),
                    command
                )
            } else {
                command
            }
            // With one page, index 0 is also list.size - 1, so that command gets both the header
            // and the footer.
            if (index == list.size - 1) {
                command = Bytes.concat(command, Bytes.toArray(NewBiRle8.getFootForDoc(false)))
            }
        }
        if (command == null) {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtil.longToast(activity, activity.getString(R.string.page_command_fail, index + 1))
            }
            activity.bitmapForAll?.recycle()
            activity.bitmapForAll = null
            // The loop moves on to the next page, and the toast reports the 1-based page number.
            continue
        }

        // 获取设备实体
        val entity: DeviceEntity? = try {
            printPresenter.entity
        } catch (e: Exception) {
            null
        }
        if (entity == null) {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtil.longToast(
                    activity,
                    activity.getString(R.string.string_print_connect_fail)
                )
                // Recreating the printer runs on the main thread after the dialog is dismissed,
                // and its failure is only logged.
                dialog.dismiss()
                // 尝试重新创建打印机实例
                try {
                    printPresenter.createPrinter()
                } catch (e: Exception) {
                    Timber.e(e, "Failed to recreate printer")
                }
            }
            activity.bitmapForAll?.recycle()
            activity.bitmapForAll = null
            return // 设备连接问题，直接返回
        }

        // 执行打印
        val ret = printScope.print(entity, command)

        // 更新UI状态
        GlobalScope.launch(Dispatchers.Main) {
            if (ret) {
                dialog.setContent(
                    activity.getString(
                        R.string.print_command_success,
                        index + 1
                    )
                )
                // On the last page the success text is replaced at once by the final message.
                if (index == list.size - 1) {
                    dialog.setContent(activity.getString(R.string.qr_success))
                }
            } else {
                dialog.setContent(
                    activity.getString(
                        R.string.print_command_failed,
                        index + 1
                    )
                )
            }
        }
        if (!ret) {
            // 发送失败，稍作延迟后重试
            delay(1000)
            // printByCurrentPage resends this page once, and the loop goes on to the next page
            // only after it, so pages reach the printer in order.
            activity.printByCurrentPage(index, list, dialog)
        }

        // 关键资源释放：每页打印完成后立即回收Bitmap
        if (activity.bitmapForAll != null && !activity.bitmapForAll!!.isRecycled) {
            activity.bitmapForAll?.recycle()
        }
        activity.bitmapForAll = null

        Timber.d("USB print completed: page ${index + 1}")
    }
}
