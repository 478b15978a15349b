package com.quabelio.print.model.entity

/**
 * Data partition figures in bytes: available and total.
 */
class ROMEntity {
    var romCurrent: Long = 0
    var romTotal: Long = 0
}
