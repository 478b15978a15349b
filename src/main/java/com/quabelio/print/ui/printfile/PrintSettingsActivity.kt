/*
 * Loads an image or PDF handed over by the launching intent, shows a page preview, collects print
 * options (page range, count, duplex, brightness) and sends the job either to a USB printer
 * through the presenter or to a network printer as IPP posts made with OkHttp. The network path is
 * a chain of asynchronous steps. sendJobHeader posts the job header, and its success calls
 * printByPrinterUrlForMyself at position 0. Each position is rendered on an IO coroutine and
 * posted through addHeader and sendPrintPrn, whose callback continues the chain, until the end of
 * the list leads to sendJobFoot. Fields such as fileByteArray, bitmapForAll, isDouble, brightness,
 * needClose and coroutineContext are shared by these steps across threads. isPrinterInited follows
 * the USB printer through the presenter's init callbacks and the USB broadcasts.
 */
package com.quabelio.print.ui.printfile

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.artifex.mupdf.fitz.Document
import com.artifex.mupdf.fitz.android.AndroidDrawDevice
import com.google.common.primitives.Bytes
import com.quabelio.print.R
import com.quabelio.print.adapter.CustomArrayAdapter
import com.quabelio.print.base.base.BRIGHTNESS_0
import com.quabelio.print.base.base.BRIGHTNESS_1
import com.quabelio.print.base.base.BRIGHTNESS_2
import com.quabelio.print.base.base.BRIGHTNESS_3
import com.quabelio.print.base.base.BRIGHTNESS_4
import com.quabelio.print.base.base.BRIGHTNESS_5
import com.quabelio.print.base.base.BaseMVPActivity
import com.quabelio.print.broadCaseReceiver.UsbBroadCaseReceiver
import com.quabelio.print.databinding.ActivityPrintSettingsBinding
import com.quabelio.print.dialog.FindPrinterDialog
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.model.service.PrinterInfoModel
import com.quabelio.print.presenter.PrintSettingsPresenter
import com.quabelio.print.scopes.PrintScope
import com.quabelio.print.utils.BitmapUtils
import com.quabelio.print.utils.DoublePrinterUtils
import com.quabelio.print.utils.NewBiRle8
import com.quabelio.print.utils.SharedPrefsUtil
import com.quabelio.print.utils.ToastUtil
import com.quabelio.print.view.IPrintSettingsView
import com.quabelio.printtest.utils.IppOperation
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.SequenceInputStream
import java.math.BigDecimal
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber

/**
 * 打印设置页面
 */
class PrintSettingsActivity : BaseMVPActivity<IPrintSettingsView, PrintSettingsPresenter>(), IPrintSettingsView {
    /**
     * Assigned only in initView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityPrintSettingsBinding
    /**
     * The on-screen page image, written by getPDFBitmap and replaced by rotateBitmap when the
     * rotation box is checked.
     */
    lateinit var previewBitmap: Bitmap
    /**
     * The bitmap being turned into printer command bytes; the blank-sheet step and addEmpty
     * overwrite it and recycle it right after conversion.
     */
    var bitmapForAll: Bitmap? = null
    /**
     * The decoded image shown in the preview when the input is an image.
     */
    var bitmapForPrint: Bitmap? = null
    /**
     * Zero-based index of the previewed PDF page; setPageNumber shows it plus one. The image
     * branch sets it to 1.
     */
    override var currentPage: Int = 0
    /**
     * Recounted from the document on every getPDFBitmap call; fixed at 1 for images.
     */
    override var totalPages: Int = 0
    /**
     * Raw document bytes from the presenter; every Document.openDocument call here reopens the
     * document from this array.
     */
    var fileByteArray: ByteArray? = null
    /**
     * Job of the most recently launched print coroutine; each launch overwrites it, so cancel
     * reaches only the latest one.
     */
    var coroutineContext: CoroutineContext? = null
    /**
     * True when the intent MIME type contains "image"; the end-of-job steps call System.gc only
     * when it is false.
     */
    var isImage: Boolean = false
    private var extraFileName: String? = null
    /**
     * Opened and destroyed inside each addEmpty coroutine.
     */
    var document: Document? = null
    /**
     * Duplex flag copied from cbDouble at each print tap; it selects the duplex document head and
     * foot and is passed to bitmapToCommand.
     */
    var isDouble = false
    private var usbBroadCaseReceiver: UsbBroadCaseReceiver? = null
    /**
     * Set by the presenter's init callbacks and cleared on USB detach or refused permission;
     * tvNext checks it before usbPrint.
     */
    private var isPrinterInited = false
    var printerInfoModel: PrinterInfoModel = PrinterInfoModel()
    var firstImage = true
    /**
     * One of BRIGHTNESS_0 to BRIGHTNESS_5, restored from the "brightness_doc" preference in
     * onCreate and passed to every page render.
     */
    internal var brightness = BRIGHTNESS_0
    /**
     * Raised when the user closes a duplex network job mid-way; printByPrinterUrlForMyself then
     * ends the job at the current sheet instead of rendering more pages. Cleared at job start and
     * when the end of the list is reached.
     */
    var needClose = false
    /**
     * Copied from DoublePrinterUtils.jobId when a print starts.
     */
    var jobId: Short = 1
    /**
     * The number read from pageCount, with empty or zero input turned into 1.
     */
    private var count = 1
    private var fileObsUrls = ArrayList<String>()

    /**
     * Resolves the source URI, wires all buttons and starts USB printer initialisation. Document
     * loading runs in coroutines, so the preview arrives after this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extraFileName = intent.getStringExtra("fileName")
        // 获取文件路径
        var parcelableExtra =
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        // The source is looked up in order: EXTRA_STREAM, then the first clipData item, then
        // intent.data; if all three are null nothing is loaded.
        if (parcelableExtra == null) {
            parcelableExtra = intent.clipData?.getItemAt(0)?.uri
        }
        if (parcelableExtra == null) {
            parcelableExtra = intent.data
        }
        // 初始化
        binding.apply {
            rbPage.isChecked = true
            cbDouble.isChecked = false
            // Duplex starts off, so the long/short edge options begin disabled and unchecked.
            disableRadioGroup(false)
            cbDouble.setOnCheckedChangeListener { _, isChecked ->
                disableRadioGroup(isChecked)
            }
            pageCount.setText("1")
            // 加载图片或PDF文件
            if (parcelableExtra != null) {
                Timber.d("URI:$parcelableExtra")
                val uri = parcelableExtra
                // Runs on the main thread, so both branches may set views directly.
                GlobalScope.launch(Dispatchers.Main) {
                    // type is the intent's MIME type and is asserted non-null here; any type
                    // without "image" in it takes the document path.
                    when (type!!.contains("image")) {
                        true -> {
                            isImage = true
                            // Two separate decodes of the same URI: one bitmap for printing, one
                            // for display.
                            bitmapForAll = BitmapUtils.getBitmap(application, uri)
                            bitmapForPrint = BitmapUtils.getBitmap(application, uri)
                            binding.ivImg.setImageBitmap(bitmapForPrint)
                            totalPages = 1
                            currentPage = 1
                            // A single image has no pages to step through and no rotation option.
                            binding.ivStart.isEnabled = false
                            binding.ivEnd.isEnabled = false
                            binding.cb01.isEnabled = false
                            binding.rbPage.visibility = View.VISIBLE
                            binding.tvPage.visibility = View.GONE
                        }
                        else -> {
                            isImage = false
                            binding.rbPage.visibility = View.GONE
                            binding.tvPage.visibility = View.VISIBLE
                            startLoading(true)
                            try {
                                // If reading fails, fileByteArray stays null and only a toast is
                                // shown. PrintSettingsActivityOnCreateLoad still runs.
                                fileByteArray = mPresenter.getUriToPDF(uri)
                            } catch (e: Exception) {
                                ToastUtil.longToast(
                                    this@PrintSettingsActivity,
                                    getString(R.string.toast_unable_get_file)
                                )
                            }
                            Timber.d("Execution completed")
                            binding.tvFileName.text = extraFileName
                            // Parsing the document and the first preview continue off the main
                            // thread in PrintSettingsActivityOnCreateLoad.
                            GlobalScope.launch(Dispatchers.IO) {
                                PrintSettingsActivityOnCreateLoad(this@PrintSettingsActivity).invoke()
                            }
                        }
                    }
                }
            }
            // PDF上一张
            ivStart.setOnClickListener {
                // Stops at index 0; on the first page the tap does nothing.
                if (currentPage > 0) {
                    currentPage--
                    getPDFBitmap(currentPage, 372)
                    binding.ivImg.setImageBitmap(previewBitmap)
                    setPageNumber()
                }
            }
            // PDF下一张
            ivEnd.setOnClickListener {
                // With 5 pages the index stops at 4, the last valid page.
                if (currentPage < (totalPages - 1)) {
                    currentPage++
                    getPDFBitmap(currentPage, 372)
                    binding.ivImg.setImageBitmap(previewBitmap)
                    setPageNumber()
                }
            }
            // 立即打印
            tvNext.setOnClickListener {
                // USB print. If the printer is not ready it retries createPrinter and returns, so
                // the user must tap again once init succeeds.
                if (!isPrinterInited) {
                    ToastUtil.longToast(this@PrintSettingsActivity, getString(R.string.printer_not_init))
                    mPresenter.createPrinter()
                    return@setOnClickListener
                }
                isDouble = binding.cbDouble.isChecked
                usbPrint()
            }
            // 本地打印
            tvLocalPrint.setOnClickListener {
                // Network print: the final page list goes to FindPrinterDialog, and printerByUrl
                // is the view callback through which the IPP job then starts.
                isDouble = binding.cbDouble.isChecked
                jobId = DoublePrinterUtils.jobId
                // Empty or "0" input is reset to "1" before it is parsed.
                if (binding.pageCount.text.isEmpty()) binding.pageCount.setText("1")
                if (binding.pageCount.text.toString().toInt() == 0) binding.pageCount.setText("1")
                count = binding.pageCount.text.toString().toInt()
                // Returns the page indexes to send for the checked range button, count and duplex
                // flag; an empty list means the range input was rejected.
                val printPages = mPresenter.getPrintPages(
                    binding.radioGroup.checkedRadioButtonId, count, isDouble
                )
                if (printPages.isEmpty()) {
                    // 当前选择的页码范围不正确，请检查后重试
                    showToastShortCommon(getString(R.string.toast_invalid_page_format))
                    return@setOnClickListener
                }
                // Jobs over 50 pages are refused before anything is sent.
                if (printPages.size > 50) {
                    showToastShortCommon(getString(R.string.toast_50_page)) // 打印页数不允许超过50，请减少页数
                    return@setOnClickListener
                }
                // Each position takes a neighbour: where checkDouble(i) holds it takes entry i+1,
                // otherwise i-1, so adjacent entries trade places. If it holds for 0 and 2,
                // [0,1,2,3] becomes [1,0,3,2].
                if (isDouble) {
                    val list = ArrayList<Int>()
                    for (i in printPages.indices) {
                        if (DoublePrinterUtils.checkDouble(i.toShort())) {
                            list.add(printPages[i + 1])
                        } else {
                            list.add(printPages[i - 1])
                        }
                    }
                    printPages.clear()
                    printPages.addAll(list)
                }
                val dialog = FindPrinterDialog(this@PrintSettingsActivity)
                dialog.setPageList(printPages)
                dialog.show(supportFragmentManager, "FindPrinterDialog")
            }
            // Makes the group record rb_03 as checked whenever that button is tapped.
            rb03.setOnClickListener {
                radioGroup.check(R.id.rb_03)
            }
            // The listener attached here does nothing.
            radioGroup.setOnCheckedChangeListener(onCheckedChangeListener)
            brightness = SharedPrefsUtil.getValue(applicationContext, "brightness_doc", BRIGHTNESS_0)
            // 设置亮度
            tvIssue.setOnClickListener {
                // Position of the stored brightness in the list below, so the adapter can mark the
                // current choice.
                val item = getBrightness()
                val brightnessStr = arrayOf(
                    getString(R.string.string_brightness0), getString(R.string.string_brightness1), getString(R.string.string_brightness2), getString(R.string.string_brightness3), getString(R.string.string_brightness4), getString(R.string.string_brightness5)
                )
                AlertDialog.Builder(this@PrintSettingsActivity).setTitle(getString(R.string.string_brightness)).setAdapter(CustomArrayAdapter(this@PrintSettingsActivity, brightnessStr, item)) { _, position ->
                    val checkItem = brightnessStr[position]
                    // The tapped label is matched against the same localized strings; each branch
                    // stores the constant in the field and in the "brightness_doc" preference, so
                    // the choice survives later launches.
                    when (checkItem) {
                        getString(R.string.string_brightness0) -> {
                            brightness = BRIGHTNESS_0
                            SharedPrefsUtil.putValue(applicationContext, "brightness_doc", BRIGHTNESS_0)
                            ToastUtil.longToast(
                                this@PrintSettingsActivity,
                                getString(R.string.toast_brightness_set) + getString(R.string.string_brightness0)
                            )
                        }
                        getString(R.string.string_brightness1) -> {
                            brightness = BRIGHTNESS_1
                            SharedPrefsUtil.putValue(applicationContext, "brightness_doc", BRIGHTNESS_1)
                            ToastUtil.longToast(
                                this@PrintSettingsActivity,
                                getString(R.string.toast_brightness_set) + getString(R.string.string_brightness1)
                            )
                        }
                        getString(R.string.string_brightness2) -> {
                            brightness = BRIGHTNESS_2
                            SharedPrefsUtil.putValue(applicationContext, "brightness_doc", BRIGHTNESS_2)
                            ToastUtil.longToast(
                                this@PrintSettingsActivity,
                                getString(R.string.toast_brightness_set) + getString(R.string.string_brightness2)
                            )
                        }
                        getString(R.string.string_brightness3) -> {
                            brightness = BRIGHTNESS_3
                            SharedPrefsUtil.putValue(applicationContext, "brightness_doc", BRIGHTNESS_3)
                            ToastUtil.longToast(
                                this@PrintSettingsActivity,
                                getString(R.string.toast_brightness_set) + getString(R.string.string_brightness3)
                            )
                        }
                        getString(R.string.string_brightness4) -> {
                            brightness = BRIGHTNESS_4
                            SharedPrefsUtil.putValue(applicationContext, "brightness_doc", BRIGHTNESS_4)
                            ToastUtil.longToast(
                                this@PrintSettingsActivity,
                                getString(R.string.toast_brightness_set) + getString(R.string.string_brightness4)
                            )
                        }
                        getString(R.string.string_brightness5) -> {
                            brightness = BRIGHTNESS_5
                            SharedPrefsUtil.putValue(applicationContext, "brightness_doc", BRIGHTNESS_5)
                            ToastUtil.longToast(
                                this@PrintSettingsActivity,
                                getString(R.string.toast_brightness_set) + getString(R.string.string_brightness5)
                            )
                        }
                    }
                }.create().show()
            }
        }
        // Starts USB printer setup; the outcome arrives through the listener registered in
        // createPresenter.
        mPresenter.createPrinter()
    }

    override fun onStart() {
        super.onStart()
        // 注册USB广播接收器. Registered from start to stop, so it stays through a pause such as
        // the one the system's USB permission dialog makes.
        val filter = IntentFilter().apply {
            // One app-defined permission action plus the system attach and detach actions.
            addAction("com.android.example.USB_PERMISSION")
            addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
            addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
        }
        usbBroadCaseReceiver = UsbBroadCaseReceiver().apply {
            setOnUsbStatusListener(usbStatusListener)
        }
        // From API S the call passes RECEIVER_EXPORTED, so the system USB broadcasts can reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(usbBroadCaseReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(usbBroadCaseReceiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        // 注销USB广播接收器
        usbBroadCaseReceiver?.let {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // That is logged and ignored, and the field is cleared so the next start starts
                // fresh.
                unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Timber.e(e, "USB broadcast receiver has been unregistered or not registered")
            }
            usbBroadCaseReceiver = null
        }
    }

    /**
     * 单选切换监听
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, _ -> }

    /**
     * USB设备状态监听
     */
    private val usbStatusListener = object : UsbBroadCaseReceiver.OnUsbStatusListener {
        // Closes the presenter's connection and marks the printer uninitialised, so the next
        // tvNext tap starts init again.
        override fun onDeviceDetached() {
            mPresenter.closeConnection()
            isPrinterInited = false
        }

        // Attaching a device and being granted permission both run createPrinter again.
        override fun onDeviceAttached() {
            mPresenter.createPrinter()
        }

        // Refused permission leaves the printer uninitialised and only shows a toast.
        override fun onPermissionFailure() {
            isPrinterInited = false
            ToastUtil.longToast(this@PrintSettingsActivity, getString(R.string.usb_fail))
        }

        override fun onPermissionSuccess() {
            mPresenter.createPrinter()
        }
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        binding = ActivityPrintSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.cb01.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rotateBitmap(previewBitmap, true)
            } else {
                rotateBitmap(previewBitmap, false)
            }
        }
    }

    override fun startLoading(isBg: Boolean) {
        binding.progressBar.showLoading(isBg)
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun stopLoading() {
        binding.progressBar.hideLoading()
        binding.progressBar.visibility = View.GONE
    }

    override fun initData() {
    }

    // 获取PDF页面图片
    private fun getPDFBitmap(pageNumber: Int, scale: Int) {
        // 打开文档并获取需要的页面
        val doc = Document.openDocument(fileByteArray, "")
        // totalPages is refreshed on every render.
        totalPages = doc.countPages()
        val page = doc.loadPage(pageNumber)
        // 计算符合显示屏大小的缩放比例
        val bbox = page.bounds
        val ratio = (bbox.x1 - bbox.x0) / 72
        val zoom = scale / ratio
        previewBitmap = AndroidDrawDevice.drawPage(page, zoom)
        // Page and document are destroyed right away to release native MuPDF memory; nothing is
        // kept open between calls.
        page.destroy()
        doc.destroy()
    }

    /**
     * With isRotate true it rotates the given bitmap and pads it onto a white square. With false
     * it ignores the argument and renders currentPage again.
     */
    fun rotateBitmap(bitmap: Bitmap, isRotate: Boolean) {
        if (isRotate) {
            val matrix = Matrix()
            matrix.setRotate(90f)
            // Rotating by 90° swaps width and height. The result is pasted at the top-left of a
            // white square whose side is the original's longer side. A 372×526 preview becomes
            // 526×372 on a 526×526 square.
            val targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            val result = Bitmap.createBitmap(
                maxOf(bitmap.width, bitmap.height), maxOf(bitmap.width, bitmap.height), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(result)
            val paint = Paint()
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(targetBitmap, 0f, 0f, paint)
            previewBitmap = result
            binding.ivImg.setImageBitmap(previewBitmap)
        } else {
            getPDFBitmap(currentPage, 372)
            binding.ivImg.setImageBitmap(previewBitmap)
        }
    }

    /**
     * 设置页码
     */
    internal fun setPageNumber() {
        // One-based display: index 2 of 10 pages shows "3/10".
        binding.tvPage.text = (currentPage + 1).toString() + "/" + totalPages
    }

    /**
     * 设置你要使用的presenter
     */
    override fun createPresenter() {
        mPresenter = PrintSettingsPresenter()
        mPresenter.setOnPrinterInitListener(object : PrintSettingsPresenter.OnPrinterInitListener {
            override fun onInitSuccess() {
                isPrinterInited = true
                ToastUtil.shortToast(
                    this@PrintSettingsActivity, getString(R.string.string_print_init_success)
                )
            }

            override fun onInitFailed(msg: String) {
                isPrinterInited = false
                ToastUtil.longToast(
                    this@PrintSettingsActivity, getString(R.string.string_print_init_fail, msg)
                )
            }
        })
    }

    /**
     * The launching intent's MIME type, which may be null.
     */
    override val type: String?
        get() = intent.type

    /**
     * Trimmed text of the custom page range field.
     */
    override val customPage: String
        get() = binding.etPage.text.toString().trim()

    /**
     * View callback through which a chosen network printer starts the IPP job.
     */
    override fun printerByUrl(list: ArrayList<Int>, url: String) {
        printByPrinterUrl(list, url)
    }

    /**
     * 显示进度对话框并发送任务头开始打印
     */
    private fun printByPrinterUrl(list: ArrayList<Int>, url: String) {
        val dialog = ProcessDialog()
        // The dialog gets the preview index and the number of positions in the list.
        dialog.setCurrentPage(currentPage)
        dialog.setTotalPages(list.size)
        dialog.setOnButtonListener(object : ProcessDialog.OnButtonListener {
            override fun clickClose() {
                if (isDouble) {
                    if (dialog.getContentText() == getString(R.string.qr_success).trim()) {
                        // close
                        coroutineContext?.cancel()
                        dialog.dismiss()
                    } else if (dialog.getContentText() != getString(R.string.wait_auto)) {
                        needClose = true
                        dialog.setContent(getString(R.string.wait_auto))
                    }
                } else {
                    coroutineContext?.cancel()
                    dialog.dismiss()
                }
            }
        })
        dialog.show(supportFragmentManager, "ProcessDialog")
        // A close from an earlier job must not end this one.
        needClose = false
        // send header
        sendJobHeader(list, url, dialog)
    }

    /**
     * One step of the network chain for position index. Once the dialog is gone the chain stops.
     * At the end of the list it finishes the job, past the end it sends the footer, and inside the
     * list it either ends early because of needClose or renders and posts the page at index.
     */
    internal fun printByPrinterUrlForMyself(list: ArrayList<Int>, url: String, index: Int, dialog: ProcessDialog) {
        // Position 0 proceeds even when the dialog is not attached; later positions end the chain
        // silently once the dialog has been removed.
        if (!dialog.isAdded && index > 0) {
            // dialog is destroyed
            if (!isImage) System.gc()
            Timber.d("dialog is " + dialog.isVisible)
            return
        }
        if (index == list.size) {
            needClose = false
            // send foot
            if (isDouble) {
                // In duplex mode an odd page count gets one blank sheet appended before the
                // footer, so the last sheet has a back side. For example, 3 pages reach index 3,
                // and 3 mod 2 is 1, so a blank page is rendered and sent through addHeader; its
                // reply moves on past the end of the list, which sends the footer after it.
                if (BigDecimal(index).remainder(BigDecimal(2)) == BigDecimal.ONE) {
                    // The blank sheet is rendered with the current brightness and posted through
                    // addHeader at position index.
                    coroutineContext = GlobalScope.launch(Dispatchers.IO) {
                        val printScope = PrintScope()
                        bitmapForAll = printScope.pageToBitmap(DoublePrinterUtils.createEmptyBitmap(), 0, true, brightness)
                        val printBytes = printScope.bitmapToCommand(bitmapForAll!!, isDouble)
                        bitmapForAll!!.recycle()
                        Timber.d("Command completed：" + (index + 1) + " pages")
                        addHeader(list, url, printBytes ?: return@launch, index, dialog)
                    }
                } else GlobalScope.launch(Dispatchers.Main) {
                    sendJobFoot(url, dialog)
                    // The success text is set as soon as the footer request is enqueued, before
                    // its reply arrives.
                    dialog.setContent(getString(R.string.qr_success))
                    if (!isImage) System.gc()
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    sendJobFoot(url, dialog)
                    dialog.setContent(getString(R.string.qr_success))
                    if (!isImage) System.gc()
                }
            }
        } else if (index > list.size) {
            // 超出页数时在此处发送footer
            needClose = false
            GlobalScope.launch(Dispatchers.Main) {
                sendJobFoot(url, dialog)
                dialog.setContent(getString(R.string.qr_success))
                if (!isImage) System.gc()
            }
        } else {
            // While needClose is set no further pages are rendered from the list.
            if (needClose) {
                // 双面打印,允许最后一张空白
                if (DoublePrinterUtils.checkDouble(index.toShort())) {
                    // Where checkDouble(index) holds, the footer is sent now and no further pages
                    // are sent.
                    sendJobFoot(url, dialog)
                } else {
                    // Otherwise addEmpty sends the entry at this position as the last page, and
                    // its reply sends the footer.
                    addEmpty(url, index, dialog, list)
                }
            } else {
                // Normal step: the page at index is rendered and posted by
                // PrintSettingsActivityPrintPages on IO; this job replaces coroutineContext.
                coroutineContext = GlobalScope.launch(Dispatchers.IO) {
                    PrintSettingsActivityPrintPages(list, index, this@PrintSettingsActivity, url, dialog).invoke()
                }
            }
        }
    }

    /**
     * Drains the stream in 4096-byte chunks until read returns -1 and returns all bytes read; the
     * stream is not closed here. 10000 bytes arrive as reads of 4096, 4096 and 1808.
     */
    fun toByteArray(input: InputStream): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(4096) // 缓冲区大小，根据实际需求进行调整
        var bytesRead: Int
        while (input.read(buffer).also { bytesRead = it } != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead)
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Cancels only the latest print coroutine.
     */
    override fun onDestroy() {
        super.onDestroy()
        System.gc()
        coroutineContext?.cancel()
    }

    /**
     * True only when the long-edge duplex button is checked and checkDouble(pageNo) holds;
     * addEmpty renders such positions rotated by 180.
     */
    internal fun checkDoubleAndLong(pageNo: Int): Boolean {
        if (binding.rgDouble.checkedRadioButtonId == R.id.rb_double_long) {
            if (DoublePrinterUtils.checkDouble(pageNo.toShort())) {
                return true
            }
        }
        return false
    }

    /**
     * 切换双面打印
     */
    private fun disableRadioGroup(isChecked: Boolean) {
        if (isChecked) {
            for (i in 0..<binding.rgDouble.childCount) {
                binding.rgDouble.getChildAt(i).isEnabled = true
            }
            binding.rgDouble.clearCheck()
            binding.rbDoubleLong.isChecked = true
        } else {
            for (i in 0..<binding.rgDouble.childCount) {
                binding.rgDouble.getChildAt(i).isEnabled = false
            }
            binding.rgDouble.clearCheck()
        }
    }

    /**
     * Renders the entry at position index and posts it as the final page through addHeaderEmpty,
     * whose success sends the footer. An entry of -1 stands for a blank sheet made from
     * createEmptyBitmap; any other entry is a page loaded from a fresh opening of fileByteArray.
     */
    fun addEmpty(url: String, index: Int, dialog: ProcessDialog, list: ArrayList<Int>) {
        coroutineContext = GlobalScope.launch(Dispatchers.IO) {
            val printScope = PrintScope()
            // The field is replaced on each call and destroyed once the render is done.
            document = Document.openDocument(fileByteArray, "")
            Timber.d("Currently processing page：$index")
            val currentPage = list[index]
            bitmapForAll = if (currentPage != -1) {
                val page = document!!.loadPage(currentPage)
                if (checkDoubleAndLong(index)) {
                    printScope.pageToBitmapForPage(page, 180, true, brightness)
                } else {
                    printScope.pageToBitmapForPage(page, 0, false, brightness)
                }.also {
                    page.destroy()
                }
            } else {
                val bitmap = DoublePrinterUtils.createEmptyBitmap()
                printScope.pageToBitmap(bitmap, 0, true, brightness)
            }
            document!!.destroy()
            val printBytes =
                printScope.bitmapToCommand(bitmapForAll!!, isDouble)
            // Recycled as soon as the command bytes exist; bitmapForAll cannot be drawn after
            // this.
            bitmapForAll!!.recycle()
            Timber.d("Command completed：" + (index + 1) + " pages")
            // If bitmapToCommand returns null the coroutine returns and nothing is posted.
            addHeaderEmpty(url, printBytes ?: return@launch, index, dialog, list)
        }
    }

    /**
     * Builds one IPP request: the header from getIppHeader followed by the page's command bytes,
     * joined through a SequenceInputStream and flattened by toByteArray.
     */
    private fun addHeaderEmpty(url: String, byteArray: ByteArray, pageNo: Int, dialog: ProcessDialog, list: ArrayList<Int>,) {
        val map = HashMap<String, String>()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val header = IppOperation(this).getIppHeader(url, map)
        // get copies limit() bytes starting at the buffer's current position, so the header buffer
        // must be at position 0.
        val headerByte = ByteArray(header.limit())
        header.get(headerByte)
        val headerStream = ByteArrayInputStream(headerByte)
        val pageStream = ByteArrayInputStream(byteArray)
        val requestStream = SequenceInputStream(headerStream, pageStream)
        val data = toByteArray(requestStream)
        sendPrintPrnEmpty(url, data, pageNo, dialog, list)
    }

    private fun sendPrintPrnEmpty(url: String, byteArray: ByteArray, pageNo: Int, dialog: ProcessDialog, list: ArrayList<Int>,) {
        println("url:$url byteArray:$byteArray")
        val client = OkHttpClient()
        // A new OkHttpClient is built for each request.
        val body = RequestBody.create("application/ipp".toMediaTypeOrNull(), byteArray)
        val request = Request.Builder().url(url).post(body).build()
        // OkHttp calls these callbacks on its own thread. A failed or refused send renders and
        // posts the same index again through resendOrFail. A successful one sends the footer, so
        // this page is always the last of the job.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                dialog.resendOrFail { addEmpty(url, pageNo, dialog, list) }
                Timber.i(
                    "————Failed " + pageNo + ":" + (pageNo) + " Cause：$e"
                )
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
                // The response is closed first; a non-2xx status is handled like an IO failure and
                // takes the resend path.
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
                // Resets the dialog's failure counter after each success, so only consecutive
                // failures count toward resendOrFail.
                dialog.sendFailures = 0
                Timber.i("————Succeeded " + pageNo + ":" + pageNo)
                sendJobFoot(url, dialog)
            }
        })
    }

    /**
     * USB本地打印
     */
    private fun usbPrint() {
        if (!(mPresenter.isPrinterInited && mPresenter.entity != null)) {
            ToastUtil.longToast(this@PrintSettingsActivity, getString(R.string.printer_not_init))
            mPresenter.createPrinter()
            return
        }
        jobId = DoublePrinterUtils.jobId
        if (binding.pageCount.text.isEmpty()) binding.pageCount.setText("1")
        if (binding.pageCount.text.toString().toInt() == 0) binding.pageCount.setText("1")
        count = binding.pageCount.text.toString().toInt()
        val printPages = mPresenter.getPrintPages(binding.radioGroup.checkedRadioButtonId, count, isDouble)
        if (printPages.isEmpty()) {
            showToastShortCommon(getString(R.string.net_status_tip_18))
            return
        }
        if (printPages.size > 50) {
            showToastShortCommon(getString(R.string.toast_50_page)) // 打印页数不允许超过50，请减少页数
            return
        }
        // Same neighbour swap as in the network path, so both printers receive duplex pages in the
        // same order.
        if (isDouble) {
            val list = ArrayList<Int>()
            for (i in printPages.indices) {
                if (DoublePrinterUtils.checkDouble(i.toShort())) {
                    list.add(printPages[i + 1])
                } else {
                    list.add(printPages[i - 1])
                }
            }
            printPages.clear()
            printPages.addAll(list)
        }
        val dialog = ProcessDialog()
        dialog.setCurrentPage(currentPage)
        dialog.setTotalPages(printPages.size)
        dialog.setOnButtonListener(object : ProcessDialog.OnButtonListener {
            override fun clickClose() {
                coroutineContext?.cancel()
                dialog.dismiss()
                needClose = true
            }
        })
        dialog.show(supportFragmentManager, "ProcessDialog")
        // A close from an earlier job must not end this one.
        needClose = false
        coroutineContext = GlobalScope.launch(Dispatchers.IO) {
            printUsbPages(printPages, this@PrintSettingsActivity, dialog)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful return from the request coded MoreImagePrintActivity.PRINTER_CODE runs
        // usbPrint again with the current options.
        if (requestCode == MoreImagePrintActivity.PRINTER_CODE && resultCode == Activity.RESULT_OK) {
            usbPrint()
        }
    }

    /**
     * Posts the IPP header plus the document head from NewBiRle8 for the duplex mode in force;
     * Guava's Bytes.toArray turns that head into a byte array. Each job sends one copy with
     * job-name "Unknown" and user "anonymous".
     */
    fun sendJobHeader(list: ArrayList<Int>, url: String, dialog: ProcessDialog) {
        val map = HashMap<String, String>()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val header = IppOperation(this).getIppHeader(url, map)
        val headerByte = ByteArray(header.limit())
        header.get(headerByte)
        val headerStream = ByteArrayInputStream(headerByte)
        val docHead = NewBiRle8.getHeadForDoc(isDouble)
        val docHeadStream = ByteArrayInputStream(Bytes.toArray(docHead))
        val requestStream = SequenceInputStream(headerStream, docHeadStream)
        val bytes = toByteArray(requestStream)
        // Prints the array reference, not its contents.
        println("url:$url byteArray:$bytes")
        val client = OkHttpClient()
        val body = bytes.toRequestBody("application/ipp".toMediaTypeOrNull())  // 请求体
        val request = Request.Builder().url(url).post(body).build()
        // Any IO failure or refusal resends the header through resendOrFail. A successful
        // response starts the page chain at position 0.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 失败时重新发送
                dialog.resendOrFail { sendJobHeader(list, url, dialog) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
                dialog.sendFailures = 0
                printByPrinterUrlForMyself(list, url, 0, dialog)
            }
        })
    }

    /**
     * Posts the IPP header plus the document foot, which closes the job on the printer; each
     * network chain ends here.
     */
    fun sendJobFoot(url: String, dialog: ProcessDialog) {
        val map = HashMap<String, String>()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val header = IppOperation(this).getIppHeader(url, map)
        val headerByte = ByteArray(header.limit())
        header.get(headerByte)
        val headerStream = ByteArrayInputStream(headerByte)
        val docFoot = NewBiRle8.getFootForDoc(isDouble)
        val docFootStream = ByteArrayInputStream(Bytes.toArray(docFoot))
        val requestStream = SequenceInputStream(headerStream, docFootStream)
        val bytes = toByteArray(requestStream)
        println("url:$url byteArray:$bytes")
        val client = OkHttpClient()
        val body = bytes.toRequestBody("application/ipp".toMediaTypeOrNull())  // 请求体
        val request = Request.Builder().url(url).post(body).build()
        // What happens after the footer is sent is handled by PrintSettingsActivityJobFootCallback.
        client.newCall(request).enqueue(PrintSettingsActivityJobFootCallback(dialog, this@PrintSettingsActivity))
    }

    /**
     * Called with the command bytes of one rendered page; pageNo is the position in list, not the
     * page number in the document.
     */
    fun addHeader(list: ArrayList<Int>, url: String, byteArray: ByteArray, pageNo: Int, dialog: ProcessDialog, ) {
        val map = HashMap<String, String>()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val header = IppOperation(this).getIppHeader(url, map)
        val headerByte = ByteArray(header.limit())
        header.get(headerByte)
        val headerStream = ByteArrayInputStream(headerByte)
        val pageStream = ByteArrayInputStream(byteArray)
        val requestStream = SequenceInputStream(headerStream, pageStream)
        val data = toByteArray(requestStream)
        sendPrintPrn(list, url, data, pageNo, dialog)
    }

    /**
     * The enqueued call returns at once; the chain moves on only when the callback runs on
     * OkHttp's thread.
     */
    private fun sendPrintPrn(list: ArrayList<Int>, url: String, byteArray: ByteArray, pageNo: Int, dialog: ProcessDialog ) {
        println("url:$url byteArray:$byteArray")
        val client = OkHttpClient()
        val body = RequestBody.create("application/ipp".toMediaTypeOrNull(), byteArray)
        val request = Request.Builder().url(url).post(body).build()
        // PrintSettingsActivityPrnCallback receives list, url and the position so it can continue
        // the chain after this page.
        client.newCall(request).enqueue(PrintSettingsActivityPrnCallback(pageNo, this@PrintSettingsActivity, list, url, dialog))
    }

    /**
     * Maps the stored constant to its position 0 to 5 in the brightness list; any unknown value
     * maps to 0, the first entry.
     */
    fun getBrightness(): Int {
        return when (brightness) {
            BRIGHTNESS_0 -> 0
            BRIGHTNESS_1 -> 1
            BRIGHTNESS_2 -> 2
            BRIGHTNESS_3 -> 3
            BRIGHTNESS_4 -> 4
            BRIGHTNESS_5 -> 5
            else -> 0
        }
    }
}
