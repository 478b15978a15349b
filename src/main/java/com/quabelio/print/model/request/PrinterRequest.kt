package com.quabelio.print.model.request

/**
 * Body of a cloud print: the printer number and the print message.
 */
class PrinterRequest {
    var num: String? = null
    var msg: String? = null
}
