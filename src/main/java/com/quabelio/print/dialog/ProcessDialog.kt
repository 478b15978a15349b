package com.quabelio.print.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabelio.print.R
import com.quabelio.print.base.base.SEND_RETRIES
import com.quabelio.print.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Progress of a print job: a status text and "page/total". It closes through its close control,
 * which is handed to the OnButtonListener, or when the job's network sends keep failing.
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

    /** Network sends of this job in a row that failed; a sent request sets it back to 0. */
    var sendFailures = 0

    /**
     * After a failed network send: resend a second later while this dialog shows, at most
     * SEND_RETRIES times in a row; else the job ends, closing the dialog with the connection
     * failure.
     */
    fun resendOrFail(resend: () -> Unit) {
        if (++sendFailures <= SEND_RETRIES && isAdded) {
            GlobalScope.launch(Dispatchers.IO) {
                delay(1000)
                resend()
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                if (isAdded) {
                    ToastUtil.longToast(requireContext(), getString(R.string.string_print_connect_fail))
                    dismiss()
                }
            }
        }
    }

    private fun showState() {
        tvContent?.text = content
        tvProgress?.text = "$currentPage/$totalPages"
    }
}
