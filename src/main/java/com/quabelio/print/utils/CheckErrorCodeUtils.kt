package com.quabelio.print.utils

import android.content.Context
import com.quabelio.print.R
import com.quabelio.print.emums.ErrorEnum

/**
 * Shows the text of a cloud API error code.
 */
object CheckErrorCodeUtils {

    fun checkCode(context: Context, code: Int?) {
        val error = ErrorEnum.values().firstOrNull { it.code == code }
        ToastUtil.longToast(context, context.getString(error?.key ?: R.string.string_unknow_code))
    }
}
