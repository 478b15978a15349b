/*
 * Shows the target printer's Bluetooth address under a toolbar whose back control closes the
 * screen. It loads no data and shows no loading state.
 */
package com.quabelio.print.ui.bluetoothnet

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity

/**
 * Static-address set-up of the printer at the Bluetooth address in the "address" extra.
 */
class StationConfigActivity : BaseActivity() {

    override fun initView() {
        setContentView(R.layout.activity_station_config)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // A missing address extra shows the label with an empty value instead of failing.
        findViewById<TextView>(R.id.tv_address).text =
            getString(R.string.mac_address_for_show, intent.getStringExtra("address") ?: "")
    }

    override fun initData() {
    }

    override fun startLoading(isBg: Boolean) {
    }

    override fun stopLoading() {
    }
}
