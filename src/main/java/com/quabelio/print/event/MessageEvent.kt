package com.quabelio.print.event

/**
 * Posted on EventBus when the language changes; carries the chosen display label.
 */
class MessageEvent {
    var lanaguage: String? = null
}
