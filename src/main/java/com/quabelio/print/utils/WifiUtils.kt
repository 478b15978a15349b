package com.quabelio.print.utils

import android.content.Context
import android.net.wifi.WifiManager

object WifiUtils {

    /**
     * The SSID of the connected Wi-Fi network without its quotes, or "" when there is none.
     */
    @Suppress("DEPRECATION")
    fun getConnectWifiSSID(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ssid = wifiManager?.connectionInfo?.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID) return ""
        return ssid.removeSurrounding("\"")
    }
}
