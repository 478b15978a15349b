package com.quabelio.print.model.request

/**
 * Body of the printer-manager password check.
 */
class SendSmsRequest {
    var pwd: String? = null
}
