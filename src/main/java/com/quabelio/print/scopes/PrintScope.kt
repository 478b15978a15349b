/*
 * Renders a document page or a bitmap into a grayscale, dithered image on a white xMaxi by yMaxi
 * canvas, turns that image into printer command bytes and sends them to a USB printer.
 * pageToBitmapForPage draws a MuPDF page and passes the result to pageToBitmap, and
 * bitmapToCommand encodes a finished canvas. print claims the printer interface, waits for the
 * printer to report idle, writes the bytes in 16384-byte bulk packets and then releases the
 * interface. getPrinterStatus is the idle probe that print polls before and after sending. The
 * class has no fields, so calls share only the DeviceEntity passed in, and the suspend methods run
 * their work on Dispatchers.IO.
 */
package com.quabelio.print.scopes

import android.content.ContentValues.TAG
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.util.Log
import com.artifex.mupdf.fitz.Page
import com.artifex.mupdf.fitz.android.AndroidDrawDevice
import com.quabelio.print.base.base.xMaxi
import com.quabelio.print.base.base.yMaxi
import com.quabelio.print.model.entity.DeviceEntity
import com.quabelio.print.service.PrintModel
import com.quabelio.print.utils.Halftone
import com.quabelio.print.utils.ImageUtils
import com.quabelio.print.utils.PrintUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

// How long print waits for a busy printer to become idle before it fails the job.
private const val PRINTER_WAIT_SECONDS = 30

class PrintScope {
    /**
     * Renders one page and returns the finished printer canvas from pageToBitmap; the page is
     * destroyed here, so callers must not use it afterwards.
     */
    suspend fun pageToBitmapForPage(
        page: Page,
        rotate: Int,
        isImage: Boolean,
        brightness: Int
    ): Bitmap {
        return withContext(Dispatchers.IO) {
            val bounds = page.bounds
            // Page width in points divided by 72 gives inches, so zoom is canvas pixels per page
            // inch; a 612-point-wide page is 8.5 inches, giving zoom = xMaxi / 8.5.
            val zoom = xMaxi / (bounds.x1 - bounds.x0).div(72)
            var bitmap = AndroidDrawDevice.drawPage(page, zoom)
            page.destroy()
            System.gc()
            pageToBitmap(bitmap, rotate, isImage, brightness)
        }
    }

    /**
     * Grayscales the input with the given brightness, then either dithers it straight onto the
     * canvas origin or first rotates, places and dithers it; the result is always a new xMaxi by
     * yMaxi RGB_565 bitmap, white wherever the source does not cover.
     */
    suspend fun pageToBitmap(bitmap: Bitmap, rotate: Int, isImage: Boolean ,brightness: Int): Bitmap {
        return withContext(Dispatchers.IO) {
            val grayBitmap = ImageUtils.toGrayscale(bitmap,brightness)
            val newBitmap = Bitmap.createBitmap(xMaxi, yMaxi, Bitmap.Config.RGB_565)
            val paint = Paint()
            val canvas = Canvas(newBitmap)
            canvas.drawColor(Color.WHITE)
            val matrix = Matrix()
            // Unrotated non-image pages go in at the top-left without scaling, so anything wider
            // than xMaxi or taller than yMaxi is cut off at the right or bottom edge.
            if (rotate == 0 && !isImage) {
                canvas.drawBitmap(Halftone.orderDither(grayBitmap), 0F, 0F, paint)
            } else {
                matrix.setRotate(rotate.toFloat())
                //定义起始绘制坐标
                var drawX = 0f
                var drawY = 0f
                // A quarter turn swaps the sides, so placing works on the turned size.
                val turnedWidth = if (rotate % 180 == 0) grayBitmap.width else grayBitmap.height
                val turnedHeight = if (rotate % 180 == 0) grayBitmap.height else grayBitmap.width
                if (isImage) {
                    // 计算宽度缩放比例并检测是否需要调整
                    val scaleW = xMaxi.toFloat() / turnedWidth
                    val scaleH = yMaxi.toFloat() / turnedHeight

                    // 选择需要的缩放值（保持最小缩放比例）
                    val scale = if (scaleW > scaleH) {
                        // 按高度缩放
                        scaleH
                    } else {
                        // 按宽度缩放
                        scaleW
                    }
                    // 应用缩放
                    if (scale < 1f) {
                        // preScale puts the scale before the rotation already set, so the bitmap
                        // is scaled in source orientation and then turned; with equal x and y
                        // factors the final size is the same either way.
                        matrix.preScale(scale, scale)
                        // 计算居中位置
                        drawX = (xMaxi - turnedWidth * scale) / 2f
                        // yMaxi / 2 is integer division, so with an odd yMaxi the vertical centre
                        // sits half a pixel higher than the float arithmetic used for drawX would
                        // give.
                        drawY = yMaxi / 2 - (turnedHeight * scale) / 2
                    } else {
                        matrix.preScale(scale, scale)
                        // 计算居中位置
                        drawX = (xMaxi - turnedWidth * scale) / 2f
                        drawY =  yMaxi / 2 - (turnedHeight * scale) / 2
                    }
                    println("图片高度：${grayBitmap.height}")
                } else {
                    // Rotated pages keep their size and are only centred; when the turned page is
                    // larger than the canvas, drawX or drawY goes negative and the overflow is
                    // clipped equally on both sides.
                    drawX = (xMaxi - turnedWidth) / 2f
                    drawY = (yMaxi / 2 - turnedHeight / 2f)
                }

                // Passing the matrix returns a copy already rotated and scaled, sized to the
                // transformed bounds; filter false samples nearest pixels without smoothing.
                val placedBitmap = Bitmap.createBitmap(
                    grayBitmap,
                    0,
                    0,
                    grayBitmap.width,
                    grayBitmap.height,
                    matrix,
                    false
                )
                // Dithering the placed copy rather than the source keeps the dither pattern at
                // canvas pixel size instead of having it resampled by the scale.
                canvas.drawBitmap(Halftone.orderDither(placedBitmap), drawX, drawY, paint)
            }
            System.gc()
            newBitmap
        }
    }

    /**
     * Splits the canvas into four equal horizontal strips, encodes each with getPrinterCommand
     * concurrently, joins the results top to bottom and packs them with the PrintUtils routine
     * that doubleFlag selects.
     */
    suspend fun bitmapToCommand(bitmap: Bitmap, doubleFlag: Boolean): ByteArray {
        return withContext(Dispatchers.IO) {
            val printModel = PrintModel()
            val width = bitmap.width
            val height = bitmap.height
            // 计算每个部分的高度（这里取整可能会丢失一些像素，根据实际情况调整）
            val partHeight = height / 4
            // 将位图分成四部分
            val part1 = Bitmap.createBitmap(bitmap, 0, 0, width, partHeight)
            // Rows past 4 * partHeight are dropped: a 1003-row bitmap gives strips of 250 rows, so
            // rows 1000 to 1002 are not encoded. A bitmap under 4 rows gives zero-height strips,
            // which Bitmap.createBitmap rejects with an exception.
            val part2 = Bitmap.createBitmap(bitmap, 0, partHeight * 1, width, partHeight)
            val part3 = Bitmap.createBitmap(bitmap, 0, partHeight * 2, width, partHeight)
            val part4 = Bitmap.createBitmap(bitmap, 0, partHeight * 3, width, partHeight)
            System.gc()

            // 并行处理四部分
            val command1 = async { printModel.getPrinterCommand(part1) }
            // The async jobs are children of this withContext block, so if any encoding throws,
            // the others are cancelled and the exception leaves bitmapToCommand. All four share
            // one PrintModel instance.
            val command2 = async { printModel.getPrinterCommand(part2) }
            val command3 = async { printModel.getPrinterCommand(part3) }
            val command4 = async { printModel.getPrinterCommand(part4) }
            // 结合结果
            val newCommand = command1.await() + command2.await() + command3.await() + command4.await()
            // Awaiting in fixed order keeps the strips in order whichever job finishes first; this
            // if/else is the block's last expression, so the packed array is the return value.
            if (doubleFlag) PrintUtils.zipComDoubleForPc(newCommand)
            else PrintUtils.zipComForPc(newCommand)
        }
    }


    /**
     * @param deviceEntity 连接的打印机设备
     * @param byteArray 打印的数据
     */
    suspend fun print(deviceEntity: DeviceEntity, byteArray: ByteArray): Boolean {
        // Returns true only when a printer-class interface was claimed, a bulk OUT endpoint found,
        // the printer reported idle within the wait and no packet transfer returned -1; every
        // other case returns false. Every path that claims the interface releases it before
        // returning.
        Log.i(TAG, "===== ===== 开始执行全局核心打印任务 ===== =====")
        val startPrintTime = System.currentTimeMillis()  // 记录开始打印的时间
        var isClaim = false
        return withContext(Dispatchers.IO) {
            // 1. 从设备实体中筛选目标打印机USB接口
            Log.i(TAG, "✅ 前置步骤：开始筛选mClass=7的打印机专用UsbInterface") // 目的：确定要独占的USB接口
            // A null usbDevice returns false before anything is claimed; otherwise the first
            // interface of the printer class is used and any later ones are ignored.
            val usbDevice = deviceEntity.usbDevice
            val usbInterface = if (usbDevice != null) {
                // 调试用：打印设备的接口总数，帮助排查USB接口遍历问题
                Log.i(TAG, "✅ 设备总接口数：${usbDevice.interfaceCount}")
                var targetPrinterInterface: UsbInterface? = null
                // 遍历USB设备的所有接口（核心：找到打印机专用的独占接口）
                // 原理：USB设备可能有多个功能接口，仅mClass=7的是打印机专属
                for (i in 0 until usbDevice.interfaceCount) {
                    val usbInterface = usbDevice.getInterface(i)
                    val interfaceClass = usbInterface.interfaceClass
                    // 调试日志：打印每个接口的信息，方便判断是否找到打印机接口
                    Log.i(TAG, "🔍 检查接口[$i]：mClass=${interfaceClass} | 接口ID=${usbInterface.id}")
                    // 关键判断：仅匹配mClass=7（USB打印机类）的接口
                    if (interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                        targetPrinterInterface = usbInterface // 找到目标打印机接口，退出循环省时间
                        break
                    }
                }
                targetPrinterInterface
            } else {
                // 异常分支：USB设备对象为空，直接返回失败
                Log.e(TAG, "❌ USB设备对象为空，无法筛选UsbInterface")
                return@withContext false
            }
            // 筛选结果校验：未找到mClass=7的打印机接口，说明设备无有效的打印机USB接口
            if (usbInterface == null) {
                Log.e(TAG, "❌ 未找到mClass=7的打印机专用UsbInterface！")
                return@withContext false // 接口筛选失败，直接返回失败，无法继续打印
            }

            // 打印找到的目标接口信息，方便后续调试排查
            Log.i(TAG, "✅ 找到目标接口：mClass=${usbInterface.interfaceClass} | 接口ID=${usbInterface.id}")

            // 2. 申请USB接口独占权（force=true），独占后才能向该接口发送打印机控制命令
            isClaim = deviceEntity.usbDeviceConnection.claimInterface(usbInterface, true)
            // With force true, claimInterface disconnects any kernel driver bound to the interface
            // so this connection can own it; a false result returns before the release handler
            // below is registered.
            if (!isClaim) {
                Log.e(TAG, "❌ 申请独占mClass=7的打印机接口失败！")
                return@withContext false // 申请失败，无法发送打印机控制命令，返回失败
            }
            Log.i(TAG, "✅ ✅ 成功申请独占mClass=7的打印机接口")
            // A job cancelled or failed while it holds the interface still releases it.
            coroutineContext.job.invokeOnCompletion { if (it != null) deviceEntity.usbDeviceConnection.releaseInterface(usbInterface) }

            // 3. 从【已独占的打印机接口】中获取批量输出端点（epBulkOut）
            // 核心注释：epBulkOut是USB批量传输的“输出端点”，用于向打印机发送打印指令数据
            var epBulkOut: UsbEndpoint? = null // 初始化空端点，遍历赋值
            // 遍历所有独占接口的端点，筛选批量输出端点（USB_DIR_OUT + BULK）
            for (index in 0 until usbInterface.endpointCount) {
                // The first endpoint that is both host-to-device and bulk is used; interrupt or
                // other endpoints on the same interface are skipped.
                val endpoint = usbInterface.getEndpoint(index)
                // 双重匹配：方向（主机→打印机）、传输类型（批量）
                if (endpoint.direction == UsbConstants.USB_DIR_OUT && endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    epBulkOut = endpoint // 找到批量输出端点，退出循环
                    break
                }
            }
            // 端点校验：未找到批量输出端点，无法向打印机传输打印数据，返回失败
            if (epBulkOut == null) {
                Log.e(TAG, "❌ 从mClass=7的接口中未找到批量输出端点（epBulkOut）")
                // 异常收尾：未找到端点但已独占接口，必须释放，避免接口锁定
                deviceEntity.usbDeviceConnection.releaseInterface(usbInterface)
                return@withContext false
            }
            // 打印端点信息：方便连接异常时排查
            Log.i(TAG, "✅ 找到批量输出端点：地址=${epBulkOut.address} | 最大包大小=${epBulkOut.maxPacketSize}")


            Log.i(TAG, "📌 打印指令总长度：${byteArray.size} 字节 | USB批量传输单包最大限制：16384 字节")

            // 5. 按单包上限16384字节，将打印数据分片
            val printDataPackets = ArrayList<ByteArray>() // 存储分片后的打印数据包
            // Example: 40000 bytes gives 2 full packets plus 1 for the remainder, so 3 packets of
            // 16384, 16384 and 7232 bytes. Empty input gives 0 packets, so nothing is sent and
            // print still returns true after the status checks.
            val totalBytes = byteArray.size // 打印数据总字节数
            // 计算需要的分包数：总字节 / 单包上限 → 向上取整，避免最后一包漏传
            val packetCount = (totalBytes / 16384) + if (totalBytes % 16384 != 0) 1 else 0
            Log.i(TAG, "✅ 步骤1：计算需要将指令分片为 $packetCount 包进行USB传输")

            // 分片逻辑：如果仅需一包，直接复用原数组；若多包，按单包上限拆分字节数组
            if (packetCount == 1) {
                // 打印数据不超过单包上限，无需分片，直接传输
                printDataPackets.add(byteArray)
                Log.i(TAG, "✅ 打印指令无需分片，直接使用原始字节数组")
            } else {
                var len = 0 // 记录每包的字节长度
                var offset = 0 // 记录当前拷贝的起始位置
                // 逐包拆分打印数据，最后一包取剩余字节
                for (packetIndex in 0 until packetCount) {
                    // The last packet takes the remainder, which is a full 16384 bytes when
                    // totalBytes is an exact multiple, because the extra packet is then not added.
                    len = if (packetIndex == packetCount - 1) {
                        // 最后一包：适配剩余字节
                        totalBytes - offset
                    } else {
                        // 前n-1包：按单包上限截取
                        16384
                    }
                    // 子数组拷贝：从源数组拷贝对应长度的字节到新数组
                    val temp = ByteArray(len)
                    System.arraycopy(byteArray, offset, temp, 0, len)
                    printDataPackets.add(temp)
                    offset += len // 更新偏移量，指向下一包的起始位置
                }
                Log.i(TAG, "✅ 步骤2：打印指令成功分片为 $packetCount 包")
            }

            // 6. 循环检测打印机实时状态，空闲时再发送分片数据
            Log.i(TAG, "✅ 步骤3：开始检查打印机空闲状态，等待打印机就绪...")
            // It queries about once a second until byte 12 of the status reply is 0. A printer
            // still busy after PRINTER_WAIT_SECONDS fails the job, releasing the interface.
            var waitedSeconds = 0
            // With the post-increment, a printer that never goes idle is queried 31 times with 30
            // one-second delays in between before the job fails; a printer idle at the first query
            // skips the wait entirely.
            while (!getPrinterStatus(deviceEntity)) {
                if (waitedSeconds++ == PRINTER_WAIT_SECONDS) {
                    Log.e(TAG, "❌ 打印机持续忙碌或异常，放弃本次打印")
                    deviceEntity.usbDeviceConnection.releaseInterface(usbInterface)
                    return@withContext false
                }
                delay(1000) // 非空闲则等待1秒后再次查询，减少USB查询开销
            }
            Log.i(TAG, "✅ ✅ 打印机状态检查通过 - 打印机空闲，可接收指令")

            // 7. 循环发送分片后的打印数据包（USB批量传输，按包发送）
            Log.i(TAG, "✅ 步骤4：开始通过USB批量传输向打印机发送打印指令包")
            var sendPacketCount = 0 // 记录已发送的包数，方便日志追踪
            var isSuccess = true
            for (packet in printDataPackets) {
                sendPacketCount++
                val transferResult = deviceEntity.usbDeviceConnection.bulkTransfer(epBulkOut, packet, packet.size, 0)
                // Only -1 counts as failure, so any other return, including a count below
                // packet.size, is logged as sent; timeout 0 lets each transfer wait without limit.
                // The first failed packet stops the loop with isSuccess false.
                isSuccess = transferResult != -1
                if (isSuccess) {
                    Log.i(TAG, "✅ 第 $sendPacketCount/$packetCount 包发送成功 | 包大小：${packet.size} 字节 | 传输码：${transferResult}")
                } else {
                    Log.i(TAG, "❌ 第 $sendPacketCount/$packetCount 包发送失败 | USB批量传输发生错误")
                    break
                }
            }
            // 8. 所有包发送完成，检测打印机工作状态
            Log.i(TAG, "✅ 步骤5：所有指令包发送完成，开始监控打印机工作状态")
            // 查询打印机状态，得到空闲或忙碌结果后结束
            var noErrPrint = false
            var isBusy = false
            // The loop always ends after its first query: an idle reply sets noErrPrint and any
            // other reply sets isBusy. Neither flag changes the return value, and the 2-second
            // delay below runs in both cases.
            while (!noErrPrint && !isBusy) {
                noErrPrint = getPrinterStatus(deviceEntity)
                if (!noErrPrint) {
                    isBusy = true
                }
            }
            Log.i(TAG, "🟡 打印机正在处理打印任务，等待任务完成...")
            delay(2000)


            // 10. 收尾操作：释放USB接口，避免接口一直被锁定，影响其他应用/后续打印
            if (isClaim) {
                // isClaim is true on every path that reaches here, because a failed claim returned
                // earlier; a failed send also comes through here and releases before false is
                // returned.
                deviceEntity.usbDeviceConnection.releaseInterface(usbInterface)
                Log.i(TAG, "✅ 成功释放mClass=7的打印机接口") // 恢复接口为共享模式
            }
            val endPrintTime = System.currentTimeMillis() // 记录结束时间
            val totalSpendTime = endPrintTime - startPrintTime // 计算总耗时
            // Both branches return isSuccess and differ only in the log line, so the outcome
            // depends only on whether every packet transferred.
            val printStatusFlag = if (isSuccess) {
                Log.i(TAG, "✅✅✅ 全局打印任务执行成功 | 总耗时：$totalSpendTime 毫秒")
                isSuccess // 数据包全部发送成功，返回true
            } else {
                Log.i(TAG, "❌❌❌ 全局打印任务执行失败 | 总耗时：$totalSpendTime 毫秒")
                isSuccess // 数据发送失败，返回false
            }
            Log.i(TAG, "===== ===== 结束执行全局核心打印任务 ===== =====")
            return@withContext printStatusFlag
        }
    }

    /**
     * Reads up to 512 status bytes into a fresh buffer with a 5 ms timeout and treats byte 12
     * equal to 0 as idle. The result rs is only logged, so a failed or short reply leaves byte 12
     * at its initial 0, which reads as idle.
     */
    fun getPrinterStatus(device: DeviceEntity): Boolean {
        val status = ByteArray(512); //最多返回512个字节
        // 193：设备到主机方向的类请求（接收者为接口）
        val rs =
            device.usbDeviceConnection.controlTransfer(193, 23, 4, 0, status, 512, 5)
        val isStatusIdle = status[12].toInt() == 0
        Log.i(TAG, "🔍 读取打印机实时状态 | 状态缓冲区[12]值：${status[12].toInt()} | 打印机是否空闲：$isStatusIdle | 控制传输码：$rs")
        return isStatusIdle
    }
}
