/*
 * Wraps each subclass's base context in a copy of the device configuration carrying the saved
 * locale before the activity attaches, then leaves view setup, data loading and the loading
 * indicator to subclasses through abstract hooks.
 */
package com.quabelio.print.base.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quabelio.print.utils.SharedPrefsUtil
import com.quabelio.print.utils.ToastUtil
import java.util.Locale

/**
 * Base screen: shows the language saved by SharedPrefsUtil.setLanguageLocal and runs initView,
 * then initData, on create.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val language = SharedPrefsUtil.getLanguageLocal(newBase)
        // An empty saved value attaches the context as given, so the system locale stays in
        // effect.
        if (language.isEmpty()) {
            super.attachBaseContext(newBase)
            return
        }
        // Copies the current configuration so only the copy gets the new locale, not the object
        // held by the resources.
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(Locale(language))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()

    abstract fun startLoading(isBg: Boolean)

    abstract fun stopLoading()

    fun showToastShortCommon(text: String?) {
        ToastUtil.shortToast(this, text)
    }
}
