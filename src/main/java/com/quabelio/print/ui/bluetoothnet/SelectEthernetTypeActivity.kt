/*
 * Switches a Bluetooth LE device's Ethernet setup to DHCP or moves on to station settings. The
 * Next listener checks the BLE link, then either writes COMMAND_ETH_DHCP and shows the progress
 * bar, or opens StationConfigActivity with the device address. Replies from BLESingleton pass
 * through MyOnBleListener as string Messages to ResultHandler, which clears the progress bar and
 * reacts to each status. Both helpers hold the activity through weak references, and onStart
 * registers the listener again each time.
 */
package com.quabelio.print.ui.bluetoothnet

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity
import com.quabelio.print.base.base.COMMAND_ETH_DHCP
import com.quabelio.print.databinding.ActivitySelectEthernetTypeBinding
import com.quabelio.print.utils.BLESingleton
import java.lang.ref.WeakReference

class SelectEthernetTypeActivity : BaseActivity() {
    private lateinit var binding: ActivitySelectEthernetTypeBinding
    lateinit var extra_address: String

    private var resultHandler: ResultHandler = ResultHandler(this)
    var content: String = ""
    var version: String = ""
    var ip: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectEthernetTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The "address" extra is required, or the !! throws; it is reused for reconnecting and
        // passed to the next screens.
        extra_address = intent.getStringExtra("address")!!
        binding.tvNext.setOnClickListener(onClickListener)
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()
        // onStop sets the field to null, so a restart makes a new listener before registering it.
        if (myOnBleListener == null) myOnBleListener = MyOnBleListener(this)
        BLESingleton.get().setOnBleListener(myOnBleListener)
    }

    override fun onStop() {
        super.onStop()
        myOnBleListener = null
    }

    override fun initView() {  }

    override fun initData() { }

    override fun startLoading(isBg: Boolean) {
        binding.progressBar.showLoading(isBg)
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun stopLoading() {
        binding.progressBar.hideLoading()
        binding.progressBar.visibility = View.GONE
    }


    private var myOnBleListener: MyOnBleListener? = MyOnBleListener(this)

    companion object {
        class MyOnBleListener(activity: SelectEthernetTypeActivity) : BLESingleton.OnBleListener {
            private val weakReference: WeakReference<SelectEthernetTypeActivity> = WeakReference(activity)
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
             * Records the raw reply, then posts the first of b1:, b2: or b3: found in it, in that
             * order, or else the whole reply. There is no sta: check here, so such replies go
             * through as full text.
             */
            override fun returnData(content: String) {
                val activity = weakReference.get()
                activity?.let {
                    activity.content = content
                    if (content.contains("b1:")) {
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
                        // A status such as eth_ok reaches its handler case only when the reply is
                        // exactly that text.
                        message.obj =  content
                        it.resultHandler.sendMessage(message)
                    }
                }
            }
        }
    }

    private val onClickListener = View.OnClickListener {
        if (!BLESingleton.get().isConnect()) {
            Snackbar.make(binding.rootLayout, getString(R.string.toast_14), Snackbar.LENGTH_SHORT).show()
            connectBLE()
            return@OnClickListener
        }
        // With no button checked the id is -1, and the tap does nothing.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.rb_dhcp -> {
                // No timeout guards this request, so the progress bar stays until a message
                // reaches ResultHandler.
                startLoading(false)
                BLESingleton.get().sendMessage(COMMAND_ETH_DHCP)
            }
            R.id.rb_station -> {
                val intent = Intent(this@SelectEthernetTypeActivity, StationConfigActivity::class.java)
                intent.putExtra("address", extra_address)
                startActivity(intent)
            }
        }
    }

    /**
     * Runs on the looper of the thread that creates the activity, so it may touch views. The weak
     * reference lets a finished activity be collected while messages are still queued.
     */
    private class ResultHandler(activity: SelectEthernetTypeActivity) : Handler() {
        private val mWeakReference: WeakReference<SelectEthernetTypeActivity>

        init {
            mWeakReference = WeakReference<SelectEthernetTypeActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakReference.get()
            // Every message hides the progress bar first, even one that matches no case below.
            activity?.let { a ->
                a.stopLoading()
                when (msg.obj as String) {
                    "eth_ok" -> {
                        Snackbar.make(a.binding.rootLayout, "切换DHCP模式成功", Snackbar.LENGTH_SHORT).show()
                        val intent = Intent(a, SettingSuccessActivity::class.java)
                        intent.putExtra("name", BLESingleton.get().bleName.toString())
                        intent.putExtra("address", a.extra_address)
                        // This screen passes netType 1, while NetConfigActivity passes 0 to the
                        // same screen.
                        intent.putExtra("netType", 1)
                        a.startActivity(intent);a.finish()
                    }
                    "eth_timeout" -> {
                        Snackbar.make(a.binding.rootLayout, "切换DHCP模式失败", Snackbar.LENGTH_SHORT).show()
                    }
                    "ble_lost" -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.toast_13), Snackbar.LENGTH_SHORT).show()
                    }
                    "ble_connect" -> {
                        Snackbar.make(a.binding.rootLayout, a.getString(R.string.toast_12), Snackbar.LENGTH_SHORT).show()
                    }
                    "ap_ok" -> {
                        // On ap_ok the app only opens the system Wi-Fi settings, and this screen
                        // stays open.
                        a.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * The progress bar shown here stays until ResultHandler handles its next message, such as
     * ble_connect or ble_lost.
     */
    private fun connectBLE() {
        startLoading(true)
        BLESingleton.get().connectBLE(this, extra_address)
    }
}
