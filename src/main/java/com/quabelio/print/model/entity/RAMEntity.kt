package com.quabelio.print.model.entity

/**
 * Memory figures in bytes: available and total.
 */
class RAMEntity {
    var ramCurrent: Long = 0
    var ramTotal: Long = 0
}
