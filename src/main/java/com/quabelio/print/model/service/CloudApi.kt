package com.quabelio.print.model.service

import android.content.Context
import com.quabelio.print.base.base.BaseResp
import com.quabelio.print.model.request.PrinterRequest
import com.quabelio.print.model.request.SendSmsRequest
import com.quabelio.print.utils.SharedPrefsUtil
import io.reactivex.rxjava3.core.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The cloud API's calls.
 */
interface CloudApiService {

    // 校验打印机管理密码
    @POST("api/user/checkPwd")
    fun updateCheckPwd(@Body request: SendSmsRequest): Observable<BaseResp<Int>>

    // 发送云打印消息
    @POST("api/printer/print")
    fun printerGo(@Header("token") token: String, @Body request: PrinterRequest): Observable<BaseResp<String>>
}

/**
 * Builds the service against the base URL kept in the settings, read at each call.
 */
object CloudApi {
    const val KEY_BASE_URL = "BASE_URL"
    const val DEFAULT_BASE_URL = "http://localhost:8080/"

    private val client = OkHttpClient()

    fun service(): CloudApiService {
        val baseUrl = SharedPrefsUtil.getValue(appContext(), KEY_BASE_URL, DEFAULT_BASE_URL)
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(CloudApiService::class.java)
    }

    // The models are made without a context, so the settings are read through the running application.
    private fun appContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
