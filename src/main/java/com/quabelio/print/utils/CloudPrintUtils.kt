/*
 * Sends a print job to a remote printer endpoint and reports the outcome through a progress
 * dialog, a toast or an error-code handler. cloudPrint starts a coroutine on the main dispatcher,
 * reads the saved token, builds a PrinterRequest and then launches the network call on the IO
 * dispatcher, subscribing with an RxJava Observer. Response code 1000 puts the success text on the
 * dialog if it is still added. Other codes go to CheckErrorCodeUtils, and a stream error shows a
 * generic toast and dismisses the dialog. Each UI update is posted back to the main dispatcher.
 */
package com.quabelio.print.utils

import android.content.Context
import com.quabelio.print.R
import com.quabelio.print.base.base.BaseResp
import com.quabelio.print.base.base.execute
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.emums.ErrorEnum
import com.quabelio.print.model.request.PrinterRequest
import com.quabelio.print.model.service.PrinterInfoModel
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 上传打印数据到接口
 */
class CloudPrintUtils {
    companion object {
        /**
         * num becomes the request's num field and json its msg field. The function returns at
         * once, and results arrive only through the dialog, the toast or the error-code handler.
         */
        fun cloudPrint(context: Context, num: String, json: String, dialog: ProcessDialog) {
            val model = PrinterInfoModel()
            GlobalScope.launch(Dispatchers.Main) {
                // If no token was saved, the default value is passed as the token and the request
                // is still sent.
                val token =
                    SharedPrefsUtil.getValue(context, "TOKEN", "")
                val body = PrinterRequest()
                body.num = num
                body.msg = json
                withContext(Dispatchers.IO) {
                    // This GlobalScope launch is not a child of withContext, so withContext
                    // returns without waiting for the request and the outer coroutine finishes
                    // right away.
                    GlobalScope.launch(Dispatchers.IO) {
                        model.printerGo(token, body)
                            .execute(object : Observer<BaseResp<String>> {
                                override fun onNext(baseResp: BaseResp<String>) {
                                    when (baseResp.code) {
                                        1000 -> {
                                            // Only a dialog that still reports isAdded gets the
                                            // success text. Otherwise only its visibility is
                                            // logged.
                                            if (dialog.isAdded) {
                                                GlobalScope.launch(Dispatchers.Main) {
                                                    dialog.setContent(
                                                        context.getString(
                                                            R.string.qr_success
                                                        )
                                                    )
                                                    System.gc()
                                                }
                                            } else {
                                                System.gc()
                                                Timber.d("dialog is ${dialog.isVisible}")
                                            }
                                        }
                                        else -> {
                                            // Any code other than 1000 goes to CheckErrorCodeUtils
                                            // on the main dispatcher, and the dialog is left as it
                                            // is here.
                                            GlobalScope.launch(Dispatchers.Main) {
                                                CheckErrorCodeUtils.checkCode(context, baseResp.code)
                                            }
                                        }
                                    }
                                }

                                // A stream error shows the E9999 message and closes the dialog,
                                // whereas a non-1000 response code leaves the dialog open.
                                override fun onError(e: Throwable) {
                                    println(e)
                                    GlobalScope.launch(Dispatchers.Main) {
                                        ToastUtil.longToast(
                                            context,
                                            context.getString(ErrorEnum.E9999.key)
                                        )
                                        dialog.dismiss()
                                    }
                                }

                                override fun onComplete() {
                                }

                                // The Disposable is not kept, so the request cannot be cancelled
                                // from this observer.
                                override fun onSubscribe(d: Disposable) {
                                }
                            })
                    }
                }
            }
        }
    }
}
