package com.quabelio.print.model.service

import com.quabelio.print.base.base.BaseResp
import com.quabelio.print.model.request.SendSmsRequest
import io.reactivex.rxjava3.core.Observable

/**
 * User calls of the cloud API.
 */
class UserInfoModel {

    // data 10 means the printer-manager password matched
    fun updateCheckPwd(request: SendSmsRequest): Observable<BaseResp<Int>> =
        CloudApi.service().updateCheckPwd(request)
}
