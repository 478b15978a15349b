package com.quabelio.print.base.base

/**
 * Switches the printer's Ethernet to DHCP. Same frame layout as NetConfigActivity.settingNet:
 * 0x11 0x10, total length (6), command 0x02, no payload, 0x10 0x12.
 */
val COMMAND_ETH_DHCP: ByteArray = byteArrayOf(0x11, 0x10, 0x06, 0x02, 0x10, 0x12)
