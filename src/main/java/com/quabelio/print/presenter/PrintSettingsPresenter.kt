/*
 * Drives a USB printer connection and prepares print jobs. createPrinter asks PrinterModel for a
 * device, and on success stores it in entity and sets isPrinterInited; on failure it shows a toast
 * and reports through OnPrinterInitListener, or asks for USB permission first. getUriToPDF reads a
 * document through the bound view's content resolver and routes it by MIME type to an Aspose
 * conversion that returns PDF bytes. getPrintPages turns the view's page selection into a list of
 * zero-based page indexes, repeated for each copy. The view must be bound, and createPrinter must
 * run before any permission request, because it assigns usbManager.
 */
package com.quabelio.print.presenter

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.aspose.slides.Presentation
import com.aspose.words.FontSettings
import com.quabelio.print.R
import com.quabelio.print.base.base.BasePresenter
import com.quabelio.print.emums.PrintStatusEnum
import com.quabelio.print.inter.ICreatePrinterListener
import com.quabelio.print.model.PrinterModel
import com.quabelio.print.model.entity.DeviceEntity
import com.quabelio.print.presenter.inter.IPrintSettingsPresenter
import com.quabelio.print.utils.DoublePrinterUtils
import com.quabelio.print.utils.ToastUtil
import com.quabelio.print.view.IPrintSettingsView
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrintSettingsPresenter :
    BasePresenter<IPrintSettingsView>(),IPrintSettingsPresenter {
    /**
     * Searches for and creates the printer, and answers through the ICreatePrinterListener
     * callbacks passed in createPrinter.
     */
    private val printerModel = PrinterModel()
    /**
     * Assigned only in createPrinter; printerCreateError is reached only from createPrinter's
     * callback, so the value is set before requestPermission uses it.
     */
    private lateinit var usbManager: UsbManager
    /**
     * True only between a successful onCreateSuccess and the next createPrinter start, failure or
     * closeConnection.
     */
    var isPrinterInited = false

    /**
     * Device returned by the last successful creation, cleared to null on close.
     */
    var entity: DeviceEntity? = null
    /**
     * 关闭连接
     */
    fun closeConnection() {
        entity = null
        // Failure is reported only when a printer was actually initialized, so a second call in a
        // row stays silent.
        if (isPrinterInited) {
            isPrinterInited = false
            // With the safe call, the argument (including mView!!) is evaluated only when a
            // listener is set.
            onPrinterInitListener?.onInitFailed(mView!!.context.getString(R.string.usb_device_detached))
        }
    }

    override fun createPrinter() {
        // Reset before trying, so a failed retry never leaves an earlier success flagged as
        // current.
        isPrinterInited = false
        val view = mView
        if (view == null) {
            onPrinterInitListener?.onInitFailed("View is not bound, cannot initialize printer")
            return
        }

        try {
            usbManager = view.context.getSystemService(Context.USB_SERVICE) as UsbManager
            printerModel.createPrinter(usbManager, object : ICreatePrinterListener {
                override fun onCreateSuccess(bean: DeviceEntity) {
                    entity = bean
                    isPrinterInited = true
                    onPrinterInitListener?.onInitSuccess()
                }

                override fun onCreateFailure(
                    printerStatusEnum: PrintStatusEnum,
                    usbDevice: UsbDevice?
                ) {
                    isPrinterInited = false
                    // printerCreateError tells the listener, except while a permission request is
                    // awaiting the user's answer.
                    printerCreateError(printerStatusEnum, usbDevice, view)
                }
            })
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while starting creation; failures reported
            // later arrive through onCreateFailure instead.
            isPrinterInited = false
            val errorMsg = "Printer initialization exception: ${e.message ?: "Unknown error"}"
            ToastUtil.longToast(view.context, errorMsg)
            onPrinterInitListener?.onInitFailed(errorMsg)
        }
    }

    /**
     * 打印机初始化错误
     */
    private fun printerCreateError(
        printerStatusEnum: PrintStatusEnum,
        usbDevice: UsbDevice?,
        view: IPrintSettingsView
    ) {
        when {
            // 权限问题：获取 USB 权限并提示
            printerStatusEnum == PrintStatusEnum.noPermissionPrinter && usbDevice != null -> {
                try {
                    // setPackage limits the broadcast to this app's own package; request code 100
                    // identifies the PendingIntent.
                    val intent = Intent("com.android.example.USB_PERMISSION").setPackage(view.context.packageName)
                    // Android 12 and later reject a PendingIntent that states neither mutability
                    // flag. It is mutable so the system can add the device and the granted
                    // extras, and explicit as Android 14 requires of a mutable one.
                    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_MUTABLE // Android 12+ 必须添加
                    } else {
                        0
                    }
                    val permissionIntent = PendingIntent.getBroadcast(
                        view.context,
                        100,
                        intent,
                        flags
                    )
                    // No onInitFailed is sent here, because the user's answer comes back later as
                    // a broadcast on that action.
                    usbManager.requestPermission(usbDevice, permissionIntent)
                    ToastUtil.longToast(
                        view.context,
                        printerStatusEnum.getLocalizedKey(view.context) ?: view.context.getString(R.string.usb_permission_fail_tip)
                    )
                } catch (e: Exception) {
                    // If the request cannot even be made, it is reported as an ordinary init
                    // failure.
                    val errorMsg = "Failed to apply for USB permission: ${e.message}"
                    ToastUtil.longToast(view.context, errorMsg)
                    onPrinterInitListener?.onInitFailed(errorMsg)
                }
            }
            // 未搜索到打印机：提示设备未连接
            printerStatusEnum == PrintStatusEnum.noSearchPrinter -> {
                // getLocalizedKey may return null, and then the app's no-printer string is used.
                val tip = printerStatusEnum.getLocalizedKey(view.context) ?: view.context.getString(R.string.string_no_print)
                ToastUtil.longToast(view.context, tip)
                onPrinterInitListener?.onInitFailed(tip)
            }
            // 其他错误：使用状态枚举的提示文本
            else -> {
                val tip = printerStatusEnum.getLocalizedKey(view.context) ?: view.context.getString(R.string.printer_create_fail)
                ToastUtil.longToast(view.context, tip)
                onPrinterInitListener?.onInitFailed(tip)
            }
        }
    }

    /**
     * Clearing the listener first means the closeConnection that follows does not report a detach
     * failure to it.
     */
    override fun detachView() {
        onPrinterInitListener = null
        closeConnection()
    }

    private var onPrinterInitListener: OnPrinterInitListener? = null

    fun setOnPrinterInitListener(listener: OnPrinterInitListener?) {
        onPrinterInitListener = listener
    }

    /**
     * 根据uri转为文件流
     * @param uri Uri
     */
    override fun uriToStream(uri: Uri): InputStream? {
        // Returns null when no view is bound or the URI cannot be opened; the caller owns the
        // returned stream and must close it.
        val view = mView ?: return null
        return try {
            view.context.contentResolver.openInputStream(uri)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns null when no view or MIME type is available, when the stream cannot be opened, when
     * the type is unsupported, or when a conversion throws; only a non-null byte array means a
     * usable PDF.
     */
    override suspend fun getUriToPDF(uri: Uri): ByteArray? {
        val view = mView ?: return null
        return withContext(Dispatchers.IO) {
            try {
                val type = view.type
                if (type != null) {
                    val dataToPrinter = uriToStream(uri)
                    if (dataToPrinter != null) {
                        // use closes the input stream once the branch finishes, including when a
                        // conversion throws.
                        val pdfBytes: ByteArray? = dataToPrinter.use { when (type) {
                            "application/pdf" -> {
                                dataToPrinter.readBytes()
                            }

                            "application/vnd.openxmlformats-officedocument.presentationml.presentation","application/vnd.ms-powerpoint" -> {
                                pptToPDF(dataToPrinter)
                            }

                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/msword" -> {
                                wordToPDF(dataToPrinter)
                            }

                            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> {
                                excelToPDF(dataToPrinter)
                            }

                            else -> {
                                withContext(Dispatchers.Main) {}
                                null
                            }
                        } }
                        if (pdfBytes != null) {
                            // Leaves the IO block with the bytes directly, skipping the trailing
                            // null.
                            return@withContext pdfBytes
                        }
                    }
                    withContext(Dispatchers.Main) {}
                }
                withContext(Dispatchers.Main) {}
                null
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {}
                null
            }
        }
    }

    override suspend fun wordToPDF(inputStream: InputStream): ByteArray {
        val view = mView
        checkNotNull(view) { "View is not bound, cannot convert Word to PDF" }
        return withContext(Dispatchers.IO) {
            // The license is loaded from the app assets on every conversion, before the document
            // is opened.
            com.aspose.words.License().setLicense(view.context.assets.open("Aspose.Total.Product.Family.lic"))

            val fontSettings = FontSettings.getDefaultInstance()
            // Points Aspose at a fonts folder under the app's external Downloads directory; the
            // true flag makes it scan subfolders too.
            fontSettings.setFontsFolder(
                view.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + "/fonts",
                true
            )

            val outputStream = ByteArrayOutputStream()

            val doc =
                com.aspose.words.Document(inputStream)
            // 保存为 PDF
            doc.save(outputStream, 40)
            outputStream.toByteArray()
        }
    }

    override suspend fun excelToPDF(inputStream: InputStream): ByteArray {
        val view = mView
        checkNotNull(view) { "View is not bound, cannot convert Excel to PDF" }
        return withContext(Dispatchers.IO) {
            // Same license asset as the other converters, applied to the Cells library.
            com.aspose.cells.License().setLicense(view.context.assets.open("Aspose.Total.Product.Family.lic"))

            val outputStream = ByteArrayOutputStream()
            // Uses the same fonts folder as the Word conversion, scanned recursively.
            com.aspose.cells.FontConfigs.setFontFolder(
                view.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + "/fonts",
                true
            )
            val workbook =
                com.aspose.cells.Workbook(inputStream)
            // 保存为 PDF
            workbook.save(outputStream, 13)
            outputStream.toByteArray()

        }
    }

    override suspend fun pptToPDF(inputStream: InputStream): ByteArray {
        val view = mView
        checkNotNull(view) { "View is not bound, cannot convert PPT to PDF" }
        return withContext(Dispatchers.IO) {

            com.aspose.slides.License().setLicense(view.context.assets.open("Aspose.Total.Product.Family.lic"))
            // Changes the JVM-wide default locale, which affects every later locale-dependent call
            // in the process, not just this conversion.
            Locale.setDefault(Locale("en", "US"))
            val outputStream = ByteArrayOutputStream()
            val presentation =
                Presentation(inputStream)
            // 保存为 PDF
            presentation.save(outputStream, 1)
            outputStream.toByteArray()
        }
    }

    /**
     * Builds zero-based page indexes for the chosen radio option, then repeats the whole selection
     * count times. Example with totalPages 5, custom input "2,4-9,2" and count 2: "2" gives 1,
     * "4-9" is clamped to 4-5 and gives 3 and 4, and the repeated "2" is dropped by the set, so
     * the result is [1,3,4,1,3,4].
     */
    override fun getPrintPages(resId: Int, count : Int, isDouble : Boolean): ArrayList<Int> {
        val resultList: ArrayList<Int> = arrayListOf()
        // A set removes duplicate pages, and the default mutableSetOf keeps them in first-added
        // order.
        val pages: MutableSet<Int> = mutableSetOf()

        // 校验当前View是否有效，无效则返回空列表
        val view = mView ?: return resultList

        try {
            // 根据单选按钮ID处理不同页码逻辑
            when (resId) {
                R.id.rb_01 -> {
                    for (i in 0 until view.totalPages) {
                        pages.add(i)
                    }
                }

                R.id.rb_02 -> {
                    val currentPageIndex = view.currentPage
                    // An out-of-range current page leaves the selection empty instead of failing.
                    if (currentPageIndex >= 0 && currentPageIndex < view.totalPages) {
                        pages.add(currentPageIndex)
                    }
                }

                R.id.rb_03 -> {
                    val input = view.customPage.trim()
                    // Blank input yields an empty list, so nothing is printed.
                    if (input.isBlank()) {
                        return arrayListOf()
                    }

                    val parts = input.split(",")
                    for (part in parts) {
                        val trimmed = part.trim()
                        // An empty segment, as in "1,,3" or a trailing comma, rejects the whole
                        // input.
                        if (trimmed.isEmpty()) {
                            return arrayListOf()
                        }

                        if (!trimmed.contains("-")) {
                            // 处理单个页码（如 "2"）
                            try {
                                val pageNum = trimmed.toInt()
                                // Single pages outside 1..totalPages are skipped silently, while
                                // the rest of the input still counts.
                                if (pageNum > 0 && pageNum <= view.totalPages) {
                                    pages.add(pageNum - 1)
                                }
                            } catch (_: NumberFormatException) {
                                return arrayListOf()
                            }
                        } else {
                            // 处理页码范围（如 "2-4"）
                            val rangeParts = trimmed.split("-")
                            // Input such as "1-2-3" has three parts and is rejected. "-3" has two
                            // parts, but the empty first part then fails toInt and is rejected
                            // too.
                            if (rangeParts.size != 2) {
                                return arrayListOf()
                            }

                            try {
                                var start = rangeParts[0].trim().toInt()
                                var end = rangeParts[1].trim().toInt()

                                // 修正页码范围（确保在有效区间内）
                                if (start < 1) start = 1
                                if (end > view.totalPages) end = view.totalPages

                                if (start <= end) {
                                    // 生成范围内的页码（转为从0开始）
                                    for (i in start - 1 until end) {
                                        if (i < view.totalPages) {
                                            pages.add(i)
                                        }
                                    }
                                }
                            } catch (_: NumberFormatException) {
                                return arrayListOf()
                            }
                        }
                    }
                }
            }

            // 双面打印处理：补充空白页到偶数页
            if (isDouble && !DoublePrinterUtils.checkDouble(pages.size.toShort())) {
                pages.add(-1)
            }
            // 生成最终打印列表（重复count次）
            if (count > 0) {
                for (i in 0 .. count-1) {
                    resultList.addAll(pages)
                }
            }
            return resultList
        } catch (_: Exception) {
            // Any other unexpected exception also yields an empty selection.
            return arrayListOf()
        }
    }

    /**
     * Implemented by the screen that owns the presenter to learn whether the printer is ready;
     * onInitFailed carries the text that was also shown as a toast.
     */
    interface OnPrinterInitListener {
        fun onInitSuccess()
        fun onInitFailed(msg: String)
    }

    override fun onPrinterInitSuccess() {

    }

}
