/*
 * Shows the app's About screen: initView inflates the layout, fills the version line from the
 * installed package's version name and makes the toolbar's navigation button close the screen.
 */
package com.quabelio.print.ui.setting

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import com.quabelio.print.R
import com.quabelio.print.base.base.BaseActivity
import com.quabelio.print.databinding.ActivityAboutBinding

/**
 *
 *     desc   : About 关于界面
 */

class AboutActivity : BaseActivity() {

    private var binding: ActivityAboutBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding!!.tvVersion.text = "${getString(R.string.version)}${getVersionName(applicationContext)}"
        binding!!.toolbar.setNavigationOnClickListener {  finish()}
    }

    override fun initData() {
    }

    override fun startLoading(isBg: Boolean) {
    }

    override fun stopLoading() {
    }

    /**
     * 返回当前应用的版本名称
     */
    private fun getVersionName(context: Context): String? {
        // Looks up this app's own package; if the lookup throws NameNotFoundException, the trace
        // is printed and null is returned, which the string template in initView writes out as the
        // text null.
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

}
