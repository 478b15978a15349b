/*
 * Sends Wi-Fi credentials to a Bluetooth LE device and shows the result. The Next button checks
 * the BLE link and the SSID, then starts a 20-second timeout, shows the progress bar and writes
 * one frame built by settingNet. Device callbacks reach MyOnBleListener, which turns them into
 * string Messages for ResultHandler. The handler hides the progress bar, cancels the timeout and
 * then shows a Snackbar or moves on to SettingSuccessActivity. Both helpers hold the activity only
 * through weak references.
 */
package com.quabelio.print.ui.bluetoothnet

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity
import com.quabelio.print.databinding.ActivityNetConfigBinding
import com.quabelio.print.utils.BLESingleton
import com.quabelio.print.utils.ToastUtil
import com.quabelio.print.utils.WifiUtils
import java.lang.ref.WeakReference

class NetConfigActivity : BaseActivity() {
    private lateinit var binding: ActivityNetConfigBinding
    lateinit var extra_address: String
    var content: String = ""
    private var resultHandler: ResultHandler = ResultHandler(this)
    var version: String = ""
    var ip: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNetConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The caller must pass the device address under "address", or the !! throws and onCreate
        // fails; the address is reused for reconnecting and passed on to SettingSuccessActivity.
        extra_address = intent.getStringExtra("address")!!
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.btChange.setOnClickListener {
            // Because onStart reads the connected SSID again, the name shown updates when the user
            // returns from the system Wi-Fi settings.
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        binding.tvNext.setOnClickListener {
            // Without a BLE link the tap only starts a connection attempt; the user must tap again
            // to send the credentials.
            if (!BLESingleton.get().isConnect()) {
                Snackbar.make(binding.rootLayout, getString(R.string.toast_14), Snackbar.LENGTH_SHORT).show()
                connectBLE()
                return@setOnClickListener
            }
            // Characters at or below a space are trimmed only for this emptiness test; settingNet
            // sends the SSID untrimmed.
            if (binding.tvWifiName.text.toString().trim { it <= ' ' }.isEmpty()) {
                Snackbar.make(binding.rootLayout, getString(R.string.net_status_tip_28), Snackbar.LENGTH_SHORT).show()
            } else {
                // The timer starts before the frame is sent, so if no reply comes the progress bar
                // is still cleared after 20 seconds.
                countDownTimer.start()
                startLoading(false)
                settingNet()
            }
        }
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun onStart() {
        super.onStart()
        val wifiSSID: String = WifiUtils.getConnectWifiSSID(this)
        binding.tvWifiName.text = wifiSSID
        // onStop sets the field to null, so a restart makes a new listener before registering it.
        if (myOnBleListener == null) myOnBleListener = MyOnBleListener(this)
        BLESingleton.get().setOnBleListener(myOnBleListener)
    }

    override fun onStop() {
        super.onStop()
        myOnBleListener = null
    }

    private var myOnBleListener: MyOnBleListener? = MyOnBleListener(this)

    companion object {
        class MyOnBleListener(activity: NetConfigActivity) : BLESingleton.OnBleListener {
            private val weakReference: WeakReference<NetConfigActivity> = WeakReference(activity)
            override fun connectSuccess() {
                val activity = weakReference.get()
                activity?.let {
                    val message = Message()
                    message.obj = "ble_connect"
                    activity.resultHandler.sendMessage(message)
                }
            }

            override fun connectDisconnect() {
                val activity = weakReference.get()
                activity?.let {
                    val message = Message()
                    message.obj = "ble_lost"
                    activity.resultHandler.sendMessage(message)
                }
            }

            /**
             * Stores the raw reply on the activity, then posts one message: the first of sta:,
             * b1:, b2: or b3: found anywhere in the text, checked in that order, or else the whole
             * reply.
             */
            override fun returnData(content: String) {
                val activity = weakReference.get()
                activity?.let {
                    activity.content = content
                    if (content.contains("sta:")) {
                        val message: Message = Message()
                        message.obj =  "sta:"
                        it.resultHandler.sendMessage(message)
                    } else if (content.contains("b1:")) {
                        val message: Message = Message()
                        message.obj =  "b1:"
                        it.resultHandler.sendMessage(message)
                    } else if (content.contains("b2:")) {
                        val message: Message = Message()
                        message.obj =  "b2:"
                        it.resultHandler.sendMessage(message)
                    } else if (content.contains("b3:")) {
                        val message: Message = Message()
                        message.obj =  "b3:"
                        it.resultHandler.sendMessage(message)
                    } else {
                        val message: Message = Message()
                        // Because the full text is forwarded, ResultHandler matches a status such
                        // as NETWORK_CONFIG_OK only when the reply equals it exactly.
                        message.obj =  content
                        it.resultHandler.sendMessage(message)
                    }
                }
            }
        }
    }


    /**
     * Built on the thread that creates the activity, so handleMessage runs there and may touch
     * views. The weak reference keeps queued messages from holding on to a finished activity.
     */
    private class ResultHandler(activity: NetConfigActivity) : Handler() {
        private val mWeakReference: WeakReference<NetConfigActivity>

        init {
            mWeakReference = WeakReference<NetConfigActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakReference.get()
            // Every message, including connect and disconnect notices, hides the progress bar and
            // cancels the timeout, even while a request is still pending.
            activity?.let { a ->
                a.stopLoading()
                a.countDownTimer.cancel()
                // The sta:, b1:, b2: and b3: markers match no case and fall to the else branch
                // with the string_filad message.
                when (msg.obj as String) {
                    "NETWORK_CONFIG_OK" -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.net_config_success), Snackbar.LENGTH_SHORT).show()
                        val intent = Intent(a, SettingSuccessActivity::class.java)
                        intent.putExtra("name", BLESingleton.get().bleName.toString())
                        intent.putExtra("address", a.extra_address)
                        intent.putExtra("netType", 0)
                        a.startActivity(intent);a.finish()
                    }
                    "ble_lost" -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.toast_13), Snackbar.LENGTH_SHORT).show()
                    }
                    "ble_connect" -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.toast_12), Snackbar.LENGTH_SHORT).show()
                    }
                    "WRONG_KEY", "INVALID_PWD_LEN" -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.wifi_psd_faild), Snackbar.LENGTH_SHORT).show()
                    }
                    else -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.string_filad), Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Twenty-second timeout that ticks once a second; onTick does nothing, and onFinish only hides
     * the progress bar and shows a long toast, sending nothing to the device.
     */
    private val countDownTimer = object : CountDownTimer(1000 * 20, 1000) {
        //重写 onTick 方法
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            stopLoading()
            ToastUtil.longToast(this@NetConfigActivity, this@NetConfigActivity.getString(R.string.net_status_tip_13))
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

    /**
     * The progress bar stays visible until ResultHandler handles its next message.
     */
    private fun connectBLE() {
        startLoading(true)
        BLESingleton.get().connectBLE(this, extra_address)
    }

    /**
     * Frame layout: 0x11, 0x10, total length, 0x01, SSID length, SSID bytes, password length,
     * password bytes, then 0x10 and 0x12, so the size is both lengths plus 8. For example, SSID
     * "home" and password "12345678" give 20 bytes: 20 at index 2, the SSID at 5..8, 8 at index 9,
     * the password at 10..17 and the trailer at 18 and 19.
     */
    private fun settingNet() {
        val mSsid: ByteArray = binding.tvWifiName.text.toString().toByteArray()
        // toByteArray encodes both texts as UTF-8, and only the password is trimmed.
        val mPassword: ByteArray = binding.etPassword.text.toString().trim { it <= ' ' }.toByteArray()
        val content: ByteArray = ByteArray(mSsid.size + mPassword.size + 8)
        content[0] = 0x11 // 包头
        content[1] = 0x10
        // Each length byte keeps only the low 8 bits. The loops below read the SSID length back
        // from content[4] as a signed byte, so they depend on the SSID being at most 127 bytes.
        content[2] = (mSsid.size + mPassword.size + 8).toByte() // 长度
        content[3] = 0x01
        content[4] = mSsid.size.toByte() // ssid 长度
        var j: Int = 0
        for (i in 5 until (5 + content[4])) {
            content[i] = mSsid[j]
            j++
        }
        content[content[4] + 5] = mPassword.size.toByte() // Wi-Fi密码长度
        j = 0
        for (i in (5 + 1 + content[4]) until (5 + 1 + content[4] + mPassword.size)) {
            content[i] = mPassword[j]
            j++
        }
        content[(5 + 1 + content[4] + mPassword.size)] = 0x10
        content[(5 + 1 + content[4] + mPassword.size + 1)] = 0x12
        BLESingleton.get().sendMessage(content)
    }
}
