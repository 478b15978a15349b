package com.quabelio.print.base.base

/**
 * The cloud API's answer: code 1000 means the call succeeded, data is the result and message
 * the API's own text.
 */
class BaseResp<T> {
    var code: Int? = null
    var data: T? = null
    var message: String? = null
}
