package com.quabelio.print.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.quabelio.print.R
import com.quabelio.print.databinding.ViewProgressBinding

/**
 * Loading spinner of the screens, drawn on the view_progress box. The box's background shows only
 * when asked for (isShowBg, or showLoading(true)).
 */
class MyProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val binding = ViewProgressBinding.inflate(LayoutInflater.from(context), this, true)
    private val loadingBg = binding.llLoadingBg.background

    init {
        binding.llLoadingBg.addView(ProgressBar(context))
        val array = context.obtainStyledAttributes(attrs, R.styleable.MyProgressBar)
        showBg(array.getBoolean(R.styleable.MyProgressBar_isShowBg, false))
        array.recycle()
    }

    fun showLoading(isBg: Boolean) {
        showBg(isBg)
        binding.llLoadingBg.visibility = View.VISIBLE
    }

    fun hideLoading() {
        binding.llLoadingBg.visibility = View.GONE
    }

    private fun showBg(isBg: Boolean) {
        binding.llLoadingBg.background = if (isBg) loadingBg else null
    }
}
