package com.quabelio.print.ui.bluetoothnet

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity

/**
 * Shown after a printer's network was set up over Bluetooth: the printer's name and address, and
 * whether Wi-Fi (netType 0) or Ethernet DHCP (netType 1) was set.
 */
class SettingSuccessActivity : BaseActivity() {

    override fun initView() {
        setContentView(R.layout.activity_net_success)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_name).text =
            getString(R.string.name_for_show, intent.getStringExtra("name") ?: "")
        findViewById<TextView>(R.id.tv_address).text =
            getString(R.string.mac_address_for_show, intent.getStringExtra("address") ?: "")
        val netType = if (intent.getIntExtra("netType", 0) == 1) R.string.dhcp else R.string.wifi_config
        findViewById<TextView>(R.id.tv_success).text =
            getString(R.string.net_config_success) + "\n" + getString(netType)
    }

    override fun initData() {
    }

    override fun startLoading(isBg: Boolean) {
    }

    override fun stopLoading() {
    }
}
