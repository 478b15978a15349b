/*
 * Reads a printer host from a text field and, on confirm, builds an IPP print URL from it. It
 * hands that URL and the stored page list to the screen, then closes. setPageList has to run
 * before the confirm click, or an empty list is passed.
 */
package com.quabelio.print.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabelio.print.R
import com.quabelio.print.utils.ToastUtil
import com.quabelio.print.view.IPrintSettingsView

/**
 * Asks for the network printer's address and hands the pages to the screen's IPP printing.
 */
class FindPrinterDialog(private val screen: IPrintSettingsView) : DialogFragment() {
    private var pageList = ArrayList<Int>()

    fun setPageList(list: ArrayList<Int>) {
        pageList = list
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_find_printer, container, false)
        val etIp = root.findViewById<EditText>(R.id.et_ip)
        root.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val address = etIp.text.toString().trim()
            // Blank or all-space input shows the tip and keeps the dialog open.
            if (address.isEmpty()) {
                ToastUtil.shortToast(requireContext(), getString(R.string.ip_tip))
                return@setOnClickListener
            }
            // "host" or "host:port"; IPP's port 631 when none is given.
            val url = if (address.contains(":")) "http://$address/ipp/print" else "http://$address:631/ipp/print"
            screen.printerByUrl(pageList, url)
            dismiss()
        }
        return root
    }
}
