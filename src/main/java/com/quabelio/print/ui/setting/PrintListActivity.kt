package com.quabelio.print.ui.setting

import androidx.appcompat.widget.Toolbar
import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity

/**
 * The printer manager's screen, opened from Settings once the manager password is accepted.
 */
class PrintListActivity : BaseActivity() {

    override fun initView() {
        setContentView(R.layout.activity_printer_list)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun initData() {
    }

    override fun startLoading(isBg: Boolean) {
    }

    override fun stopLoading() {
    }
}
