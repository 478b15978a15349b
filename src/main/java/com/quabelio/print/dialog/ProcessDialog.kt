package com.quabelio.print.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabelio.print.R

/**
 * Progress of a print job: a status text and "page/total". It closes only through its close
 * control, which is handed to the OnButtonListener.
 */
class ProcessDialog : DialogFragment() {
    private var currentPage = 0
    private var totalPages = 0
    private var content = ""
    private var onButtonListener: OnButtonListener? = null
    private var tvContent: TextView? = null
    private var tvProgress: TextView? = null

    interface OnButtonListener {
        fun clickClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        val root = inflater.inflate(R.layout.dialog_11, container, false)
        tvContent = root.findViewById(R.id.tv_content)
        tvProgress = root.findViewById(R.id.tv_progress)
        root.findViewById<View>(R.id.iv_close).setOnClickListener { onButtonListener?.clickClose() }
        showState()
        return root
    }

    override fun onDestroyView() {
        tvContent = null
        tvProgress = null
        super.onDestroyView()
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        showState()
    }

    fun setTotalPages(pages: Int) {
        totalPages = pages
        showState()
    }

    fun setContent(text: String) {
        content = text
        showState()
    }

    fun getContentText(): String = content.trim()

    fun setOnButtonListener(listener: OnButtonListener) {
        onButtonListener = listener
    }

    private fun showState() {
        tvContent?.text = content
        tvProgress?.text = "$currentPage/$totalPages"
    }
}
