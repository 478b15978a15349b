/*
 * Shows a list of image URIs one page at a time and prints them, either to a USB printer through
 * PrintSettingsPresenter or to a network printer as a chain of IPP POST requests. onCreate
 * inflates the view, binds the presenter, reads the URI list, loads the first image, wires the
 * buttons and starts USB setup. USB setup registers a broadcast receiver, sets an init listener
 * and then either asks for permission or creates the printer. The USB path goes from tvNext
 * through isViewAttachedAndPrinterReady to usbPrint, which repeats all pages on an IO coroutine.
 * The network path runs sendJobHeader, then one request per page through
 * printByPrinterUrlForMyself, addHeader and sendPrintPrn, then sendJobFoot. isPrinterInited,
 * initRetryCount, coroutineContext, brightness and the bitmaps are shared by these flows and by
 * the USB callbacks.
 */
package com.quabelio.print.ui.printfile

import android.app.AlertDialog
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RadioGroup
import com.artifex.mupdf.fitz.Document
import com.artifex.mupdf.fitz.android.AndroidDrawDevice
import com.google.common.primitives.Bytes
import com.quabelio.print.R
import com.quabelio.print.adapter.CustomArrayAdapter
import com.quabelio.print.base.base.BaseMVPActivity
import com.quabelio.print.broadCaseReceiver.UsbBroadCaseReceiver
import com.quabelio.print.databinding.ActivityImageMachPrintBinding
import com.quabelio.print.dialog.FindPrinterDialog
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.model.entity.DeviceEntity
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
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * 多图片打印界面（USB打印 / 网络打印）
 */

class MoreImagePrintActivity : BaseMVPActivity<IPrintSettingsView, PrintSettingsPresenter>(), IPrintSettingsView {
    /**
     * Set by initView, which onCreate calls first. Anything that touches binding before that
     * throws, because the property is lateinit.
     */
    private lateinit var binding: ActivityImageMachPrintBinding
    var printerInfoModel = PrinterInfoModel()

    /**
     * Second decode of the current URI and the bitmap shown in the preview. loadImagePage recycles
     * it before decoding the next page, and onDestroy recycles it too.
     */
    private var bitmapForPrint: Bitmap? = null
    /**
     * A separate decode of the same URI as bitmapForPrint, so the two never share pixels. It is
     * recycled alongside bitmapForPrint.
     */
    internal var bitmapForAll: Bitmap? = null
    /**
     * Level 0 to 5. It is read from preferences in initPageParams, changed by the brightness
     * dialog, and passed to pageToBitmap by both the USB and the network print paths.
     */
    internal var brightness = BRIGHTNESS_0
    /**
     * Set true when the USB progress dialog's close button is pressed. Each new USB print
     * coroutine sets it back to false as it starts.
     */
    internal var needClose = false
    private var firstImage = true
    /**
     * Holds the job from the most recent print launch and is used to cancel it. Every network page
     * replaces it with a new job, so cancelling reaches only the page currently being converted.
     */
    var coroutineContext: CoroutineContext? = null
    var document: Document? = null
    /**
     * Zero-based index into uriList. Only loadFirstImage and the previous and next buttons change
     * it. setPageNumber shows it plus one.
     */
    override var currentPage = 0
        private set
    /**
     * MIME type of the intent that started this screen.
     */
    override val type: String? get() = intent.getType()
    /**
     * Set to uriList.size when the first image loads. getPDFBitmap overwrites it with the PDF's
     * page count. While it is 0, both print buttons find an empty page list.
     */
    override var totalPages = 0
        private set
    var isImage = false
    private var fileByteArray: ByteArray? = null
    /**
     * Written only by rotateBitmap and getPDFBitmap. The rotate switch does nothing while it is
     * null.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * A fresh id is taken from DoublePrinterUtils before every USB print and before the printer
     * search dialog opens.
     */
    var jobId: Short = 1
    /**
     * Number of copies for USB printing, taken from the pageCount field. usbPrint repeats the
     * whole page list this many times.
     */
    private var count = 1
    private var fileObsUrls: List<String> = ArrayList()
    /**
     * The images to print, from the "uriList" intent extra. A page number is an index into this
     * list.
     */
    internal var uriList: ArrayList<Uri> = ArrayList()
    private var pathList: ArrayList<String> = ArrayList()
    var extraFileName: String? = null

    // USB相关
    private lateinit var usbManager: UsbManager
    /**
     * Registered in registerUsbReceiver and unregistered in onDestroy. It is nulled afterwards so
     * a second unregister is not attempted.
     */
    private var usbBroadCaseReceiver: UsbBroadCaseReceiver? = null
    /**
     * This screen's own readiness flag, separate from presenter.isPrinterInited. It is set true by
     * onInitSuccess or by the onResume check, and false on detach, permission failure, reinit and
     * init failure. isViewAttachedAndPrinterReady refuses to print while it is false.
     */
    private var isPrinterInited: Boolean = false

    // 初始化状态与重试
    private var isPresenterCreated: Boolean = false
    /**
     * reinitUsbPrinter's catch and onInitFailed share this counter. Device attach and the reinit
     * dialog reset it to 0.
     */
    private var initRetryCount: Int = 0
    /**
     * With 3, at most three automatic retries follow one reset, however the two retry paths
     * interleave.
     */
    private val MAX_INIT_RETRY = 3 // 最大重试次数


    // 权限与设备状态监听
    private val usbStatusListener = object : UsbBroadCaseReceiver.OnUsbStatusListener {

        // Closes the presenter connection and clears the ready flag, so the next print tap goes
        // through the init checks again. Toasts use runOnUiThread so they run on the main thread
        // whatever thread calls the listener.
        override fun onDeviceDetached() {
            // 清理资源
            try {
                mPresenter.closeConnection()
            } catch (e: Exception) {
                Timber.e(e, "Failed to close printer connection")
            }
            isPrinterInited = false
            runOnUiThread {
                ToastUtil.longToast(this@MoreImagePrintActivity, getString(R.string.usb_device_detached))
            }
        }

        // Resetting initRetryCount gives a newly plugged printer a full set of retries. Success or
        // failure then arrives through the init listener set in initUsbPrinter.
        override fun onDeviceAttached() {
            runOnUiThread {
                ToastUtil.shortToast(
                        this@MoreImagePrintActivity,
                        getString(R.string.usb_device_attached_init)
                )

            }
            // 重置重试计数，重新连接
            initRetryCount = 0
            // If createPrinter throws here, the error is only logged and shown; no retry is
            // scheduled from this callback.
            try {
                mPresenter.createPrinter()
            } catch (e: Exception) {
                Timber.e(e, "Failed to recreate printer")
                runOnUiThread {
                    ToastUtil.longToast(
                            this@MoreImagePrintActivity,
                            getString(R.string.printer_create_fail_attached)
                    )
                }
            }
        }

        // Clears the ready flag. A print tap will then request permission again through
        // isViewAttachedAndPrinterReady.
        override fun onPermissionFailure() {
            isPrinterInited = false

            runOnUiThread {
                // 权限被拒绝后，显示提示和备选方案
                ToastUtil.longToast(
                        this@MoreImagePrintActivity,
                        getString(R.string.usb_permission_fail_tip)
                )

                // 引导用户前往设置授予权限
                AlertDialog.Builder(this@MoreImagePrintActivity)
                        .setTitle(getString(R.string.usb_permission_denied))
                        .setMessage(getString(R.string.usb_permission_denied_msg))
                        .setPositiveButton(getString(R.string.go_to_settings)) { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // A "package:" URI with this app's package name opens this app's page
                            // in the system app settings, where the user can change permissions.
                            val uri = Uri.parse("package:${packageName}")
                            intent.setData(uri)
                            startActivity(intent)
                        }
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show()
            }
        }

        // Unlike onDeviceAttached, this does not reset initRetryCount, so retries already used
        // still count.
        override fun onPermissionSuccess() {
            runOnUiThread {
                ToastUtil.shortToast(
                        this@MoreImagePrintActivity,
                        getString(R.string.usb_permission_granted_init)
                )
            }
            // 权限授予后重新连接
            try {
                mPresenter.createPrinter()
            } catch (e: Exception) {
                Timber.e(e, "Failed to create printer after permission granted")
                runOnUiThread {
                    ToastUtil.longToast(
                            this@MoreImagePrintActivity,
                            getString(R.string.printer_create_fail_permission)
                    )
                }
            }
        }
    }

    // 重新初始化打印机确认弹窗（长按「下一步」按钮触发）
    private fun showReinitPrinterDialog() {
        // Opened by a long press on tvNext, and when createPrinter throws inside
        // isViewAttachedAndPrinterReady or usbPrint.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.printer_init_fail_title))
            .setMessage(getString(R.string.printer_reinit_msg))
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                initRetryCount = 0 // 重置重试计数
                reinitUsbPrinter()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    // 重新初始化USB打印机
    internal fun reinitUsbPrinter() {
        // The flag is cleared first, so prints are refused until onInitSuccess sets it again. A
        // failed close is only logged, so the printer is still created afresh.
        isPrinterInited = false
        try {
            // 先释放旧连接
            mPresenter.closeConnection()
        } catch (e: Exception) {
            Timber.e(e, "Failed to close existing printer connection")
        }

        try {
            // 重新创建连接
            mPresenter.createPrinter()
        } catch (e: Exception) {
            Timber.e(e, "Failed to recreate printer")
            // 如果重新创建失败，增加重试计数
            if (initRetryCount < MAX_INIT_RETRY) {
                // The count rises before the retry is scheduled. From 0, three failures in a row
                // show 1/3, 2/3 and 3/3, and the fourth reaches the else branch.
                initRetryCount++
                ToastUtil.longToast(
                    this@MoreImagePrintActivity,
                    getString(R.string.printer_init_retry, initRetryCount, MAX_INIT_RETRY)
                )
                // 延迟后重试
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1000) // 延迟1秒后重试
                    // Calls itself again on the main thread after the delay, so it closes and
                    // recreates once more and its toasts still run on the UI thread.
                    reinitUsbPrinter()
                }
            } else {
                ToastUtil.longToast(
                    this@MoreImagePrintActivity,
                    getString(R.string.printer_init_fail_max_retry)
                )
            }
        }
    }

    /**
     * Placeholder that reacts to no change. bindViewEvents installs it on radioGroup.
     */
    private val onCheckedChangeListener =
            RadioGroup.OnCheckedChangeListener { _, _ -> }

    /**
     * Sets the flag so attachViewToPresenter does not create a second presenter.
     */
    override fun createPresenter() {
        mPresenter = PrintSettingsPresenter()
        isPresenterCreated = true
    }

    /**
     * Trimmed text of the etPage field, exposed to the presenter through the view interface.
     */
    override val customPage: String
        get() = binding.etPage.text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters here. binding must exist before anything touches it, and usbManager must
        // be set before the USB calls. The presenter must be attached before initUsbPrinter sets
        // its listener. uriList must be read before initPageParams loads the first image.
        initView()
        usbManager = getSystemService(USB_SERVICE) as UsbManager

        // 创建Presenter并绑定View
        attachViewToPresenter()

        getIntentData()
        initPageParams()
        bindViewEvents()
        initUsbPrinter() // 自动初始化USB连接
    }

    // 确保Presenter已创建并绑定View
    private fun attachViewToPresenter() {
        // Creates the presenter only once. attachView is still called every time, so a view
        // detached in onPause can be attached again.
        if (!isPresenterCreated) {
            createPresenter()
            isPresenterCreated = true
        }
        
        // 确保View已绑定到Presenter
        try {
            mPresenter.attachView(this)
        } catch (e: Exception) {
            Timber.e(e, "Failed to attach View to Presenter")
        }
    }

    private fun getIntentData() {
        // Both extras are required. A missing one throws here and onCreate fails.
        uriList = getIntent().getParcelableArrayListExtra<Uri>("uriList")!!
        pathList = getIntent().getStringArrayListExtra("pathList")!!
    }

    private fun initPageParams() {
        // 计算图片适配尺寸
        val display = window.windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // With 800 and 1200 the ratio is about 0.667, so the preview keeps a 2:3 width-to-height
        // shape.
        val ratio = xMaxi.toFloat() / yMaxi
        // Width is the screen width minus 200 and height is width divided by the ratio. On a
        // 1080-pixel-wide screen that gives 880 by 1320.
        binding.ivImg.layoutParams.width = point.x - 200
        binding.ivImg.layoutParams.height = (binding.ivImg.layoutParams.width / ratio).toInt()

        // pageCount holds the copy count, not a page number, and starts at one copy.
        binding.pageCount.text = "1"
        // With an empty list nothing loads, and totalPages stays 0.
        if (!uriList.isEmpty()) {
            loadFirstImage()
        }
        // 读取亮度配置
        brightness = SharedPrefsUtil.getValue(applicationContext, BRIGHTNESS_MORE_IMG, BRIGHTNESS_0)
    }

    /**
     * Runs on the main coroutine. It decodes the first URI twice, shows it, sets totalPages to the
     * list size, resets currentPage to 0 and enables both arrows.
     */
    private fun loadFirstImage() {
        val uri = uriList[currentPage]
        if (uri == null) return
        Timber.d("URI:$uri")
        GlobalScope.launch(Dispatchers.Main) {
            val app: Application =
                this@MoreImagePrintActivity.getApplication()
            bitmapForAll = BitmapUtils.getBitmap(app, uri)
            bitmapForPrint = BitmapUtils.getBitmap(app, uri)
            binding.ivImg.setImageBitmap(bitmapForPrint)
            totalPages = uriList.size
            currentPage = 0
            binding.ivStart.setEnabled(true)
            binding.ivEnd.setEnabled(true)
            // The rotate switch is disabled for images, so rotateBitmap is not reached from the
            // image preview.
            binding.cb01.setEnabled(false)
            binding.rbPage.setVisibility(View.GONE)
            binding.tvPage.setVisibility(View.VISIBLE)
            // Uses the totalPages and currentPage set just above, so three images show "1/3".
            setPageNumber()
        }
    }

    private fun bindViewEvents() {
        // 上一页/下一页
        binding.ivStart.setOnClickListener {
            // Previous moves only while the index is above 0, and next only while it is below
            // totalPages - 1. With totalPages 0 neither arrow moves.
            if (currentPage > 0) {
                currentPage--
                loadImagePage(currentPage)
            }
        }
        binding.ivEnd.setOnClickListener {
            if (currentPage < totalPages - 1) {
                currentPage++
                loadImagePage(currentPage)
            }
        }

        // 下一步（USB打印核心入口）
        binding.tvNext.setOnClickListener { v: View? ->
            if (!isViewAttachedAndPrinterReady()) return@setOnClickListener
            // Runs only when the presenter, a USB device and the ready flag all pass the check.
            usbPrint("")
        }

        // 本地打印（查找打印机）
        binding.tvLocalPrint.setOnClickListener{ v: View? ->
            if (!isViewAttachedAndPrinterReady()) return@setOnClickListener

            // The page list is every index from 0 to totalPages - 1. It is empty only while no
            // image has loaded.
            jobId = DoublePrinterUtils.getJobId()
            val pageList = ArrayList<Int>()
            for (i in 0 until totalPages) {
                pageList.add(i)
            }
            if (pageList.isEmpty()) {
                showToastShortCommon(getString(R.string.print_page_format_error))
                return@setOnClickListener
            }
            // The dialog gets the full page list. Network printing enters this screen through
            // printerByUrl.
            val findPrinterDialog = FindPrinterDialog(this@MoreImagePrintActivity)
            findPrinterDialog.setPageList(pageList)
            findPrinterDialog.show(supportFragmentManager, "FindPrinterDialog")
        }

        binding.tvIssue.setOnClickListener { showBrightnessDialog() }

        // 旋转开关
        binding.cb01.setOnCheckedChangeListener { _, isChecked ->
            previewBitmap?.let { rotateBitmap(it, isChecked) }
        }

        // 返回按钮
        binding.toolbar.setNavigationOnClickListener { finish() }

        // 单选框
        binding.rb03.setOnClickListener {
            // Checks rb_03 explicitly when it is clicked.
            binding.radioGroup.check(R.id.rb_03)
        }
        binding.radioGroup.setOnCheckedChangeListener(onCheckedChangeListener)
        
        // 长按「下一步」按钮：手动重新初始化打印机
        binding.tvNext.setOnLongClickListener {
            // Returning true marks the long press as handled, so the reinit dialog opens instead
            // of a print.
            showReinitPrinterDialog()
            true
        }
    }

    // 检查View是否已绑定到Presenter
    private fun isViewAttached(): Boolean {
        // Returns false if the presenter has no view or if reading it throws.
        return try {
            mPresenter.getMView() != null
        } catch (e: Exception) {
            false
        }
    }

    // 打印前检查，确保View和Printer都已就绪
    private fun isViewAttachedAndPrinterReady(): Boolean {
        // 检查Presenter是否已创建
        if (!isPresenterCreated) {
            // Checks run in this order: presenter created, presenter readable, USB device present,
            // printer initialised. Each failure shows a toast and returns false.
            attachViewToPresenter() // 尝试重新绑定
            ToastUtil.longToast(this, getString(R.string.page_init_loading))
            return false
        }
        
        // 检查Presenter是否就绪
        val presenter = try {
            mPresenter
        } catch (e: Exception) {
            null
        }
        
        if (presenter == null) {
            attachViewToPresenter() // 尝试重新初始化
            ToastUtil.longToast(this, getString(R.string.presenter_init_fail))
            return false
        }
        
        // 检查USB设备连接
        val deviceList = usbManager.deviceList
        // No USB device is attached, so there is nothing to initialise or print to.
        if (deviceList.isEmpty()) {
            ToastUtil.longToast(this, getString(R.string.no_usb_device_detected))
            return false
        }
        
        // 检查Printer是否已初始化
        if (!isPrinterInited) {
            ToastUtil.longToast(this, getString(R.string.printer_not_init))
            
            // 尝试自动初始化
            try {
                // Only the first device in the manager's map is used.
                val device = deviceList.values.first()
                if (!usbManager.hasPermission(device)) {
                    // On Android 12 and later, a PendingIntent must state whether it can be
                    // changed. It is mutable so the system can add the permission result to it.
                    // The explicit package sends the broadcast only to this app's receiver.
                    val permissionIntent = PendingIntent.getBroadcast(
                        this, 0, Intent("com.android.example.USB_PERMISSION").setPackage(packageName),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                    )
                    usbManager.requestPermission(device, permissionIntent)
                    ToastUtil.longToast(this, getString(R.string.usb_permission_request))
                } else {
                    mPresenter.createPrinter()
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to create printer")
                ToastUtil.longToast(this, getString(R.string.printer_create_fail))
                showReinitPrinterDialog()
            }
            // Returns false even after a successful createPrinter. Readiness comes later through
            // onInitSuccess, so the user taps again.
            return false
        }
        
        return true
    }

    // 亮度弹窗
    private fun showBrightnessDialog() {
        // The current level, normalised to 0 to 5, is used as the index the adapter marks as
        // selected.
        val initBrightness = getBrightness()
        val brightnessStr = arrayOf<String>(
                this@MoreImagePrintActivity.getString(R.string.string_brightness0),
                this@MoreImagePrintActivity.getString(R.string.string_brightness1),
                this@MoreImagePrintActivity.getString(R.string.string_brightness2),
                this@MoreImagePrintActivity.getString(R.string.string_brightness3),
                this@MoreImagePrintActivity.getString(R.string.string_brightness4),
                this@MoreImagePrintActivity.getString(R.string.string_brightness5)
        )
        val adapter = CustomArrayAdapter(this@MoreImagePrintActivity, brightnessStr, initBrightness)
        AlertDialog.Builder(this@MoreImagePrintActivity)
                .setTitle(this@MoreImagePrintActivity.getString(R.string.string_brightness))
                .setAdapter(adapter) { dialog, which ->
                    val selectStr: String = brightnessStr[which]
                    // Matches the chosen label by its text. With distinct labels, index n sets
                    // level n, saves it under BRIGHTNESS_MORE_IMG and shows a toast with that
                    // label.
                    when (selectStr) {
                        // Every branch has the same three steps. The saved value is what
                        // initPageParams reads back the next time this screen opens.
                        this@MoreImagePrintActivity.getString(R.string.string_brightness0) -> {
                            brightness = BRIGHTNESS_0
                            SharedPrefsUtil.putValue(
                                    applicationContext,
                                    BRIGHTNESS_MORE_IMG,
                                    BRIGHTNESS_0
                            )
                            ToastUtil.longToast(
                                    this@MoreImagePrintActivity,
                                    this@MoreImagePrintActivity.getString(R.string.toast_brighness) + this@MoreImagePrintActivity.getString(
                                            R.string.string_brightness0
                                    )
                            )
                        }

                        this@MoreImagePrintActivity.getString(R.string.string_brightness1) -> {
                            brightness = BRIGHTNESS_1
                            SharedPrefsUtil.putValue(
                                    applicationContext,
                                    BRIGHTNESS_MORE_IMG,
                                    BRIGHTNESS_1
                            )
                            ToastUtil.longToast(
                                    this@MoreImagePrintActivity,
                                    this@MoreImagePrintActivity.getString(R.string.toast_brighness) + this@MoreImagePrintActivity.getString(
                                            R.string.string_brightness1
                                    )
                            )
                        }

                        this@MoreImagePrintActivity.getString(R.string.string_brightness2) -> {
                            brightness = BRIGHTNESS_2
                            SharedPrefsUtil.putValue(
                                    applicationContext,
                                    BRIGHTNESS_MORE_IMG,
                                    BRIGHTNESS_2
                            )
                            ToastUtil.longToast(
                                    this@MoreImagePrintActivity,
                                    this@MoreImagePrintActivity.getString(R.string.toast_brighness) + this@MoreImagePrintActivity.getString(
                                            R.string.string_brightness2
                                    )
                            )
                        }

                        this@MoreImagePrintActivity.getString(R.string.string_brightness3) -> {
                            brightness = BRIGHTNESS_3
                            SharedPrefsUtil.putValue(
                                    applicationContext,
                                    BRIGHTNESS_MORE_IMG,
                                    BRIGHTNESS_3
                            )
                            ToastUtil.longToast(
                                    this@MoreImagePrintActivity,
                                    this@MoreImagePrintActivity.getString(R.string.toast_brighness) + this@MoreImagePrintActivity.getString(
                                            R.string.string_brightness3
                                    )
                            )
                        }

                        this@MoreImagePrintActivity.getString(R.string.string_brightness4) -> {
                            brightness = BRIGHTNESS_4
                            SharedPrefsUtil.putValue(
                                    applicationContext,
                                    BRIGHTNESS_MORE_IMG,
                                    BRIGHTNESS_4
                            )
                            ToastUtil.longToast(
                                    this@MoreImagePrintActivity,
                                    this@MoreImagePrintActivity.getString(R.string.toast_brighness) + this@MoreImagePrintActivity.getString(
                                            R.string.string_brightness4
                                    )
                            )
                        }

                        this@MoreImagePrintActivity.getString(R.string.string_brightness5) -> {
                            brightness = BRIGHTNESS_5
                            SharedPrefsUtil.putValue(
                                    applicationContext,
                                    BRIGHTNESS_MORE_IMG,
                                    BRIGHTNESS_5
                            )
                            ToastUtil.longToast(
                                    this@MoreImagePrintActivity,
                                    this@MoreImagePrintActivity.getString(R.string.toast_brighness) + this@MoreImagePrintActivity.getString(
                                            R.string.string_brightness5
                                    )
                            )
                        }
                    }
                }
                .create()
                .show()
    }

    // 加载指定页图片
    private fun loadImagePage(page: Int) {
        // The old bitmaps are recycled before their replacements are decoded, so the image view
        // lets go of the shown one first.
        binding.ivImg.setImageBitmap(null)
        if (bitmapForAll != null && !bitmapForAll!!.isRecycled) {
            bitmapForAll!!.recycle()
        }
        if (bitmapForPrint != null && !bitmapForPrint!!.isRecycled) {
            bitmapForPrint!!.recycle()
        }
        // page comes from the arrow handlers, which keep it between 0 and totalPages - 1.
        val uri: Uri? = uriList.get(page)
        if (uri == null) return
        
        // 使用协程加载
        GlobalScope.launch(Dispatchers.Main) {
            // The decodes run on the main coroutine launched just above. The preview stays empty
            // until both finish.
            val app: Application = this@MoreImagePrintActivity.getApplication()
            bitmapForAll = BitmapUtils.getBitmap(app, uri)
            bitmapForPrint = BitmapUtils.getBitmap(app, uri)
            binding.ivImg.setImageBitmap(bitmapForPrint)
            // Updates the counter to the new currentPage, for example "2/3".
            setPageNumber()
        }
    }

    // USB打印
    private fun usbPrint(num: String) {
        // If reading the presenter throws, a toast is shown and nothing is printed.
        val presenter = try {
            mPresenter
        } catch (e: Exception) {
            ToastUtil.longToast(this, getString(R.string.presenter_not_init))
            return
        }
        
        // 使用Presenter的打印机状态
        val isPrinterInitialized = try {
            // Reads the presenter's own flag rather than this screen's isPrinterInited, so both
            // flags must be true before the tvNext path reaches printing.
            presenter.isPrinterInited
        } catch (e: Exception) {
            false
        }
        
        val deviceEntity = try {
            presenter.entity
        } catch (e: Exception) {
            null
        }
        
        // 双重检查：Presenter打印机状态 + 设备实体
        if (!isPrinterInitialized || deviceEntity == null) {
            ToastUtil.longToast(this, getString(R.string.printer_not_init))
            
            // 尝试重新初始化
            try {
                // Tries to create the printer, then returns either way. The user taps again once
                // the printer is ready.
                presenter.createPrinter()
            } catch (e: Exception) {
                Timber.e(e, "Failed to create printer")
                ToastUtil.longToast(this, getString(R.string.printer_create_fail))
                showReinitPrinterDialog()
            }
            return
        }

        jobId = DoublePrinterUtils.getJobId()
        //获取页码
        val pageNoStr: String = binding.pageCount.text.toString()
        // An empty field or "0" means one copy and puts "1" back into the field. "3" means three
        // copies.
        if(pageNoStr.length == 0 || pageNoStr.toInt() == 0){
            count = 1
            binding.pageCount.text = "1"
        }else{
            count = pageNoStr.toInt()
        }

        // 构建打印页码列表
        val pageList = ArrayList<Int>()
        // All pages are always printed, whatever page is on screen.
        for (i in 0 until totalPages) {
            pageList.add(i)
        }
        if (pageList.isEmpty()) {
            showToastShortCommon(getString(R.string.net_status_tip_18))
            return
        }

        // 显示进度弹窗
        val dialog = ProcessDialog()
        // The dialog starts its counter at the page shown on screen, out of the full list size.
        dialog.setCurrentPage(currentPage)
        dialog.setTotalPages(pageList.size)
        dialog.setOnButtonListener(object : ProcessDialog.OnButtonListener {
            override fun clickClose() {
                // Cancels the running USB job and sets needClose, which the print coroutine can
                // read.
                coroutineContext?.cancel()
                dialog.dismiss()
                needClose = true
            }
        })
        dialog.show(supportFragmentManager, "ProcessDialog")

        // 协程打印（IO线程，避免阻塞主线程）
        coroutineContext = GlobalScope.launch(Dispatchers.IO) {
            // Cleared at start so a close pressed during an earlier run does not stop this one.
            needClose = false
            // Every copy resends the whole list in order, one page after another through
            // usbPrintLoop. For example, count 2 with 3 pages sends 0, 1, 2, 0, 1, 2.
            repeat(count) {
                usbPrintLoop(pageList, this@MoreImagePrintActivity, mPresenter, dialog)
            }
        }
    }

    // 通过打印机URL打印
    override fun printerByUrl(list: ArrayList<Int>, url: String) {
        // Network entry point from the view interface. It starts printByPrinterUrl with the chosen
        // pages and printer URL.
        printByPrinterUrl(list, url)
    }

    // 网络打印：显示进度弹窗并发送作业头
    private fun printByPrinterUrl(pageList: ArrayList<Int>, url: String) {
        val dialog = ProcessDialog()
        dialog.setCurrentPage(currentPage)
        dialog.setTotalPages(pageList.size)
        dialog.setOnButtonListener(object : ProcessDialog.OnButtonListener {
            override fun clickClose() {
                // Cancels only the latest page job. The request chain then stops at its next step,
                // because printByPrinterUrlForMyself checks whether the dialog is still added.
                coroutineContext?.cancel()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "ProcessDialog")
        // Pages are sent only after the job header request returns 2xx.
        sendJobHeader(pageList, url, dialog)
    }

    // 逐页发送网络打印数据，全部发送完后发送作业尾
    internal fun printByPrinterUrlForMyself(list: ArrayList<Int>, url: String, index: Int, dialog: ProcessDialog) {
        // 弹窗已关闭则停止发送
        if (!dialog.isAdded && index > 0) {
            // The stop check applies only when index is above 0, so the first page is sent even if
            // the dialog was never added.
            System.gc()
            Timber.d("dialog is " + dialog.isVisible)
            return
        }
        // Past the last index, the job foot is sent and success is shown. For list [0, 1, 2], the
        // calls go through indexes 0, 1 and 2, then 3 sends the foot.
        if (index >= list.size) {
            GlobalScope.launch(Dispatchers.Main) {
                sendJobFoot(url, dialog)
                // The foot request is queued without waiting, so success shows before the foot's
                // response comes back.
                dialog.setContent(getString(R.string.qr_success))
                System.gc()
            }
            return
        }
        coroutineContext = GlobalScope.launch(Dispatchers.IO) {
            // index is a position in list, and list[index] is the page number used to pick the
            // URI.
            val page = list[index]
            val bitmap = BitmapUtils.getBitmap(application, uriList[page])
            // A page that cannot be decoded is skipped, and the chain moves on to the next index.
            if (bitmap == null) {
                printByPrinterUrlForMyself(list, url, index + 1, dialog)
                return@launch
            }
            val scope = PrintScope()
            val printBitmap = scope.pageToBitmap(bitmap, 0, true, brightness)
            val byteArray = scope.bitmapToCommand(printBitmap, false)
            // Both bitmaps are recycled once the page is converted to printer commands. Only the
            // bytes are needed after that.
            bitmap.recycle()
            printBitmap.recycle()
            // Pages that produce no command bytes are also skipped.
            if (byteArray == null) {
                printByPrinterUrlForMyself(list, url, index + 1, dialog)
                return@launch
            }
            addHeader(list, url, byteArray, index, dialog)
        }
    }

    // 为单页数据加上IPP请求头后发送
    fun addHeader(list: ArrayList<Int>, url: String, byteArray: ByteArray, pageNo: Int, dialog: ProcessDialog) {
        // Same three job attributes as sendJobHeader and sendJobFoot: one copy, a generic job name
        // and an anonymous user.
        val map: MutableMap<String, String> = HashMap()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val ippHeader: ByteBuffer = IppOperation(this).getIppHeader(url, map)
        // Copies the buffer up to its limit. The buffer is read from its current position, as
        // getIppHeader returned it.
        val headerBytes = ByteArray(ippHeader.limit())
        ippHeader.get(headerBytes)
        val headerStream = ByteArrayInputStream(headerBytes)
        // The request body is the IPP header followed directly by this page's printer command
        // bytes.
        val data = toByteArray(SequenceInputStream(headerStream, ByteArrayInputStream(byteArray)))
        sendPrintPrn(list, url, data, pageNo, dialog)
    }

    private fun sendPrintPrn(list: ArrayList<Int>, url: String, byteArray: ByteArray, pageNo: Int, dialog: ProcessDialog) {
        // A new client is built for each page. enqueue runs the request in the background and
        // calls back on OkHttp's threads.
        val client = OkHttpClient()
        val body = byteArray.toRequestBody("application/ipp".toMediaTypeOrNull())
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A failed request resends the same index through resendOrFail. A response that
                // is not 2xx counts as failed; any other advances to the next index.
                dialog.resendOrFail { printByPrinterUrlForMyself(list, url, pageNo, dialog) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed first, since only its status code is used and that stays
                // readable after closing.
                response.close()
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
                // Every 2xx response resets the dialog's failure count before the next index is
                // sent.
                dialog.sendFailures = 0
                printByPrinterUrlForMyself(list, url, pageNo + 1, dialog)
            }
        })
    }

    @Throws(IOException::class)
    fun toByteArray(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val read = input.read(buffer)
            if (read == -1) {
                return output.toByteArray()
            }
            output.write(buffer, 0, read)
        }
    }

    // 发送作业头，失败时重发，成功后开始逐页发送
    fun sendJobHeader(list: ArrayList<Int>, url: String, dialog: ProcessDialog) {
        val map: MutableMap<String, String> = HashMap()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val ippHeader: ByteBuffer = IppOperation(this).getIppHeader(url, map)
        val headerBytes = ByteArray(ippHeader.limit())
        ippHeader.get(headerBytes)
        val headerStream = ByteArrayInputStream(headerBytes)
        // The job header carries the document head from NewBiRle8. The matching foot goes in
        // sendJobFoot, and pages go in between.
        val docHead = Bytes.toArray(NewBiRle8.getHeadForDoc(false))
        val data = toByteArray(SequenceInputStream(headerStream, ByteArrayInputStream(docHead)))
        val client = OkHttpClient()
        val body = data.toRequestBody("application/ipp".toMediaTypeOrNull())
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A failed header is resent through resendOrFail. The first page is only sent
                // after the header gets a 2xx response.
                dialog.resendOrFail { sendJobHeader(list, url, dialog) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
                dialog.sendFailures = 0
                // A 2xx header response starts the page chain at index 0.
                printByPrinterUrlForMyself(list, url, 0, dialog)
            }
        })
    }

    // 发送作业尾
    fun sendJobFoot(url: String, dialog: ProcessDialog) {
        val map: MutableMap<String, String> = HashMap()
        map["job-attributes"] = "copies:integer:1"
        map["job-name"] = "Unknown"
        map["requesting-user-name"] = "anonymous"
        val ippHeader: ByteBuffer = IppOperation(this).getIppHeader(url, map)
        val headerBytes = ByteArray(ippHeader.limit())
        ippHeader.get(headerBytes)
        val headerStream = ByteArrayInputStream(headerBytes)
        // The foot request is sent once and not retried. Its result is only logged.
        val docFoot = Bytes.toArray(NewBiRle8.getFootForDoc(false))
        val data = toByteArray(SequenceInputStream(headerStream, ByteArrayInputStream(docFoot)))
        val client = OkHttpClient()
        val body = data.toRequestBody("application/ipp".toMediaTypeOrNull())
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e, "Failed to send job foot")
            }

            override fun onResponse(call: Call, response: Response) {
                Timber.d("job foot sent: " + response.code)
                response.close()
            }
        })
    }

    // 当前亮度档位，超出范围时按0处理
    fun getBrightness(): Int {
        // Any stored value outside 0 to 5 is treated as 0. A saved 9 reads as 0.
        return when (brightness) {
            BRIGHTNESS_0 -> BRIGHTNESS_0
            BRIGHTNESS_1 -> BRIGHTNESS_1
            BRIGHTNESS_2 -> BRIGHTNESS_2
            BRIGHTNESS_3 -> BRIGHTNESS_3
            BRIGHTNESS_4 -> BRIGHTNESS_4
            BRIGHTNESS_5 -> BRIGHTNESS_5
            else -> BRIGHTNESS_0
        }
    }

    // 设置页码
    private fun setPageNumber() {
        // Shows a one-based position, so currentPage 0 of 3 reads "1/3".
        binding.tvPage.text = "${currentPage + 1}/$totalPages"
    }

    // 旋转Bitmap
    fun rotateBitmap(bitmap: Bitmap, isRotate: Boolean) {
        // When false, the preview is redrawn unrotated from the PDF bytes at 372 pixels wide, for
        // the current page.
        if (isRotate) {
            val matrix = Matrix()
            matrix.setRotate(90f)
            // Rotates 90 degrees with filtering off, so pixels are moved without smoothing.
            val targetBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    false
            )
            // The rotated image is as wide as the source is tall. It is drawn at the top left of a
            // white square whose side is the source's longer side. For example, 800x1200 rotates
            // to 1200x800 inside a 1200x1200 square, leaving the bottom 400 rows white.
            val newBitmap = Bitmap.createBitmap(
                    maxOf(bitmap.width, bitmap.height),
                    maxOf(bitmap.width, bitmap.height),
                    Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(newBitmap)
            val paint = Paint()
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(targetBitmap, 0f, 0f, paint)
            // The padded square replaces previewBitmap and is what the preview shows.
            previewBitmap = newBitmap
            binding.ivImg.setImageBitmap(previewBitmap)
        } else {
            getPDFBitmap(currentPage, 372)
            binding.ivImg.setImageBitmap(previewBitmap)
        }
    }

    // 生成PDF预览Bitmap
    private fun getPDFBitmap(pageNumber: Int, screenWidth: Int) {
        val document = Document.openDocument(fileByteArray, "")
        // Overwrites totalPages with the document's page count.
        totalPages = document.countPages()
        val page = document.loadPage(pageNumber)
        val rect = page.bounds
        val pageWidth = rect.x1 - rect.x0
        // Page bounds are in points, 72 to the inch, so this gives pixels per inch for a page
        // screenWidth pixels wide. A 595-point page is 8.26 inches, giving about 45.
        val zoom = screenWidth / (pageWidth / 72)
        previewBitmap = AndroidDrawDevice.drawPage(page, zoom)
        // The page and document are destroyed once the bitmap is drawn, so only previewBitmap
        // keeps the result.
        page.destroy()
        document.destroy()
    }

    /**
     * 按当前页打印
     * @param currentPage 当前页
     * @param pageList    所有页码列表
     * @param dialog      打印弹窗
     */
    internal suspend fun printByCurrentPage(
        currentPage: Int,
        pageList: ArrayList<Int>,
        dialog: ProcessDialog
    ) {
        // 使用 IO 线程执行打印操作
        withContext(Dispatchers.IO) {
            // This runs in the caller's job, so printByCurrentPage returns once the page is sent,
            // and cancelling coroutineContext stops it.
            val presenter = try {
                // If the presenter cannot be read, the dialog is dismissed on the main thread and
                // the page is not sent.
                mPresenter
            } catch (e: Exception) {
                // 切换到主线程更新 UI
                GlobalScope.launch(Dispatchers.Main) {
                    ToastUtil.longToast(this@MoreImagePrintActivity, getString(R.string.presenter_not_init))
                    if (dialog.isAdded) dialog.dismiss()
                }
                return@withContext
            }
            
            val printScope = PrintScope()
            val app: Application = this@MoreImagePrintActivity.getApplication()
            // currentPage here is the parameter and not the field. It indexes uriList directly.
            val uri: Uri = uriList.get(currentPage)
            // A page that cannot be decoded dismisses the dialog instead of being skipped.
            val bitmap: Bitmap = BitmapUtils.getBitmap(app, uri) ?: run {
                // 切换到主线程更新 UI
                GlobalScope.launch(Dispatchers.Main) {
                    if (dialog.isAdded) dialog.dismiss()
                }
                return@withContext
            }
            
            val printBitmap: Bitmap = printScope.pageToBitmap(
                bitmap,
                0,
                true,
                this@MoreImagePrintActivity.brightness
            )
            
            // 组装打印指令
            var byteArray: ByteArray? = printScope.bitmapToCommand(printBitmap, false)
            if (byteArray != null) {
                // The first index gets the document head and the last index gets the foot. With 3
                // pages, index 0 gets the head, index 2 gets the foot and index 1 is sent bare. A
                // single page gets both.
                if (currentPage == 0) {
                    // 第一页加文件头
                    byteArray = Bytes.concat(Bytes.toArray(NewBiRle8.getHeadForDoc(false)), byteArray)
                }
                if (currentPage == pageList.size - 1) {
                    // 最后一页加文件尾
                    byteArray = Bytes.concat(byteArray, Bytes.toArray(NewBiRle8.getFootForDoc(false)))
                }
            }

            val entity: DeviceEntity? = try {
                presenter.entity
            } catch (e: Exception) {
                null
            }
            
            // Missing bytes or a missing device ends this page. The dialog is dismissed and both
            // bitmaps are recycled first.
            if (byteArray == null || entity == null) {
                // 切换到主线程更新 UI
                GlobalScope.launch(Dispatchers.Main) {
                    if (dialog.isAdded) dialog.dismiss()
                }
                bitmap.recycle()
                printBitmap.recycle()
                return@withContext
            }
            
            // Blocks the IO thread until the printer call returns.
            val isSuccess: Boolean = printScope.print(entity, byteArray)
            // 切换到主线程更新 UI
            GlobalScope.launch(Dispatchers.Main) {
                if (isSuccess) {
                    // Success moves the dialog counter to the next page number, and failure closes
                    // the dialog.
                    dialog.setCurrentPage(currentPage + 1)
                } else if (dialog.isAdded) {
                    dialog.dismiss()
                }
            }
            bitmap.recycle()
            printBitmap.recycle()
        }
    }

    // 初始化USB打印机
    private fun initUsbPrinter() {
        // 注册USB广播监听
        registerUsbReceiver()
        // 设置打印机初始化监听, before any return below, so a printer created after a later
        // attach or permission grant still reports to this screen
        mPresenter.setOnPrinterInitListener(object : PrintSettingsPresenter.OnPrinterInitListener {
            // The only place besides onResume that marks the printer ready. Presenter callbacks
            // for any later createPrinter report here.
            override fun onInitSuccess() {
                isPrinterInited = true
                ToastUtil.shortToast(
                        this@MoreImagePrintActivity,
                        getString(R.string.string_print_init_success)
                )
            }

            // Shows the presenter's failure message inside the failure text.
            override fun onInitFailed(msg: String) {
                isPrinterInited = false
                ToastUtil.longToast(
                        this@MoreImagePrintActivity,
                        getString(R.string.string_print_init_fail, msg)
                )
                // 初始化失败后自动重试
                if (initRetryCount < MAX_INIT_RETRY) {
                    // Uses the same counter as reinitUsbPrinter. Once it reaches 3, failures show
                    // a toast and stop retrying.
                    initRetryCount++
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(1000) // 延迟1秒后重试
                        reinitUsbPrinter()
                    }
                }
            }
        })

        // 检查USB设备连接
        val deviceList = usbManager.deviceList
        // Without a device the listener and receiver are already set up, so a later attach
        // broadcast still triggers createPrinter.
        if (deviceList.isEmpty()) {
            ToastUtil.longToast(this, getString(R.string.no_usb_device_please_connect))
            return
        }

        // 获取第一个USB设备
        val device = deviceList.values.first()

        // 检查并请求USB权限
        if (!usbManager.hasPermission(device)) {
            // 创建权限请求Intent
            val permissionIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    Intent("com.android.example.USB_PERMISSION").setPackage(packageName),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            )
            // 请求权限
            usbManager.requestPermission(device, permissionIntent)
            ToastUtil.longToast(this, getString(R.string.usb_permission_request_dialog))
            // Creation waits for the permission broadcast, which calls createPrinter in
            // onPermissionSuccess.
            return // 等待权限回调后再初始化
        }

        // A failure here is shown as a toast without retry. Only onInitFailed retries
        // automatically.
        try {
            // 开始创建打印机连接
            mPresenter.createPrinter()
        } catch (e: Exception) {
            Timber.e(e, "Failed to create printer")
            ToastUtil.longToast(
                    this@MoreImagePrintActivity,
                    getString(R.string.printer_create_fail)
            )
        }
    }

    // 注册USB广播
    private fun registerUsbReceiver() {
        val usbFilter = IntentFilter().apply {
            // The same action the permission PendingIntents use, so permission replies reach
            // usbStatusListener.
            addAction("com.android.example.USB_PERMISSION")
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }

        // A new receiver is created on each call. The field keeps only the latest one for
        // onDestroy to unregister.
        usbBroadCaseReceiver = UsbBroadCaseReceiver()
        usbBroadCaseReceiver?.setOnUsbStatusListener(usbStatusListener)

        // 兼容Android 12+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later it is registered as not exported, so only this app and the
            // system can deliver to it.
            registerReceiver(usbBroadCaseReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(usbBroadCaseReceiver, usbFilter)
        }
    }

    /**
     * Inflates the layout and makes it the content view. bindViewEvents later sets the cb01
     * listener again, and the later setting replaces this one.
     */
    override fun initView() {
        binding = ActivityImageMachPrintBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 返回按钮
        binding.toolbar.setNavigationOnClickListener { finish() }

        // 旋转开关
        binding.cb01.setOnCheckedChangeListener { _, isChecked ->
            previewBitmap?.let { rotateBitmap(it, isChecked) }
        }
    }

    /**
     * Left empty because onCreate does all the setup itself.
     */
    override fun initData() {
        // 空实现，数据初始化在onCreate中完成
    }

    /**
     * Shows the progress bar and makes it visible, with isBg passed through to showLoading.
     */
    override fun startLoading(isBg: Boolean) {
        binding.progressBar.showLoading(isBg)
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Hides the progress bar and sets it to GONE.
     */
    override fun stopLoading() {
        binding.progressBar.hideLoading()
        binding.progressBar.visibility = View.GONE
    }

    // 生命周期管理
    override fun onResume() {
        super.onResume()
        // 确保View和Presenter都绑定
        if (isPresenterCreated && !isViewAttached()) {
            try {
                // Reattaches the view that onPause detached.
                mPresenter.attachView(this)
            } catch (e: Exception) {
                Timber.e(e, "Failed to restore View attachment")
            }
        }
        
        // 重新检查打印机状态
        if (!isPrinterInited) {
            // After 500 ms, picks up a printer the presenter finished creating while this screen
            // was paused, such as behind the permission dialog. This check only ever sets the flag
            // to true.
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                try {
                    if (mPresenter.isPrinterInited) {
                        isPrinterInited = true
                        ToastUtil.shortToast(this@MoreImagePrintActivity, getString(R.string.printer_connected))
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Failed to check printer status")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // 解绑View（但保留Presenter，以便恢复时能重新绑定）
        if (isPresenterCreated) {
            try {
                // Only the view is detached here. The presenter and its USB connection stay open
                // until onDestroy.
                mPresenter.detachView()
            } catch (e: Exception) {
                Timber.e(e, "Failed to detach View")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁时解绑广播. The receiver stays through a pause, such as the one the system's USB
        // permission dialog makes, so the permission reply still arrives.
        usbBroadCaseReceiver?.let {
            try {
                // An unregister that fails because the receiver is not registered is logged and
                // ignored.
                unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                // 广播未注册
                Timber.e(e, "USB broadcast receiver already unregistered")
            }
            usbBroadCaseReceiver = null
        }
        // 取消协程
        coroutineContext?.cancel()

        // 释放Bitmap
        bitmapForAll?.takeIf { !it.isRecycled }?.recycle()
        // Only bitmaps not yet recycled are recycled, so ones loadImagePage already recycled are
        // passed over.
        bitmapForPrint?.takeIf { !it.isRecycled }?.recycle()
        previewBitmap?.takeIf { !it.isRecycled }?.recycle()

        // 释放Presenter和USB连接
        if (isPresenterCreated) {
            try {
                // The connection is closed before the view is detached.
                mPresenter.closeConnection()
                mPresenter.detachView()
            } catch (e: Exception) {
                Timber.e(e, "Failed to close printer connection")
            }
        }

        System.gc()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful PRINTER_CODE result starts a USB print, and it requires a "num" extra.
        if (requestCode == PRINTER_CODE && resultCode == RESULT_OK) {
            val num = data!!.getStringExtra("num")!!
            usbPrint(num)
        }
    }

    companion object {
        /**
         * Preferences key for the brightness level of this screen.
         */
        const val BRIGHTNESS_MORE_IMG = "brightness_more_img"
        const val BRIGHTNESS_0: Int = 0
        const val BRIGHTNESS_1: Int = 1
        const val BRIGHTNESS_2: Int = 2
        const val BRIGHTNESS_3: Int = 3
        const val BRIGHTNESS_4: Int = 4
        const val BRIGHTNESS_5: Int = 5

        /**
         * Used only for the preview's 800:1200 aspect ratio in initPageParams.
         */
        val xMaxi = 800
        val yMaxi = 1200
        const val PRINTER_CODE = 1001
    }
}
