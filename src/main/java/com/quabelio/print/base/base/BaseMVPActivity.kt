package com.quabelio.print.base.base

import android.app.Activity
import android.content.Context
import android.os.Bundle

/**
 * Screen with a presenter: createPresenter sets mPresenter, which is bound to this screen before
 * initView runs and unbound on destroy.
 */
abstract class BaseMVPActivity<V, P : BasePresenter<V>> : BaseActivity() {
    lateinit var mPresenter: P

    val context: Context
        get() = this

    val activity: Activity
        get() = this

    abstract fun createPresenter()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        createPresenter()
        mPresenter.attachView(this as V)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
