/*
 * Sends a cloud print through a service built afresh for each call, so a changed base URL applies
 * to the next print.
 */
package com.quabelio.print.model.service

import com.quabelio.print.base.base.BaseResp
import com.quabelio.print.model.request.PrinterRequest
import io.reactivex.rxjava3.core.Observable

/**
 * Printer calls of the cloud API.
 */
class PrinterInfoModel {

    fun printerGo(token: String, request: PrinterRequest): Observable<BaseResp<String>> =
        CloudApi.service().printerGo(token, request)
}
