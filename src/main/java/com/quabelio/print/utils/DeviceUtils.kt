/*
 * Reads device facts: free and total RAM from ActivityManager, free and total bytes of the data
 * partition from StatFs, the build serial number, and whether a USB device is an accepted printer.
 * No state is held, and each call reads fresh system values.
 */
package com.quabelio.print.utils

import android.app.ActivityManager
import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import com.quabelio.print.model.entity.RAMEntity
import com.quabelio.print.model.entity.ROMEntity
import java.text.DecimalFormat
import kotlin.jvm.JvmStatic

object DeviceUtils {


    /**
     * 获取内存
     */
    fun getRAMInfo(context: Context): RAMEntity {
        val entity = RAMEntity()
        val actManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        // availMem and totalMem are byte counts from ActivityManager.MemoryInfo.
        entity.ramCurrent = memInfo.availMem
        entity.ramTotal = memInfo.totalMem
        return entity
    }

    /**
     * 取得ROM存储信息，返回  当前可用的内存, 总内存
     */
    fun getROMInfo(): ROMEntity {
        val entity = ROMEntity()
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        val availableBlocks = stat.availableBlocksLong
        // Byte sizes are block counts times block size. For example, 1,000 free blocks of 4,096
        // bytes give a romCurrent of 4,096,000. The Long versions keep large partitions from
        // overflowing an Int.
        entity.romCurrent = availableBlocks * blockSize
        entity.romTotal = totalBlocks * blockSize
        return entity
    }

    /**
     * Divides by 1000 at most twice, so 2,500,000 becomes 2,500 and then 2. The result is
     * formatted with 3-digit grouping, and the second array element is always empty.
     */
    private fun fileSize(units: Long): Array<String> {
        var res = units
        if (res >= 1000L) res /= 1000L
        if (res >= 1000L) res /= 1000L
        val digitFmt = DecimalFormat()
        digitFmt.groupingSize = 3
        return arrayOf(digitFmt.format(res), "")
    }

    /**
     * 获取打印机sn码
     */
    fun getPrinterSn(): String {
        val sn = Build.SERIAL!!
        // An empty serial or Build.UNKNOWN is replaced by a fixed fallback string, so the result
        // is never empty.
        return if (sn.isEmpty() || sn == Build.UNKNOWN) "1122334455" else sn
    }

    /**
     * 是否是指定的打印机
     */
    @JvmStatic
    fun checkDevice(usbDevice: UsbDevice): Boolean {
        // Both values are logged for every device checked, whether or not it matches.
        Log.i("DeviceUtils", "设备productName=" + usbDevice.productName)
        Log.i("DeviceUtils", "设备vendor_id=" + usbDevice.vendorId)
        // Only these two vendor IDs qualify, and only when the product name contains "IK". A
        // device that reports no product name doesn't qualify.
        if (usbDevice.vendorId == 10844 || usbDevice.vendorId == 1008) {
            return usbDevice.productName?.contains("IK") == true
        }
        return false
    }
}
