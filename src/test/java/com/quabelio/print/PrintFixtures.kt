/*
 * Shared helpers for the print tests: they build PDF and PNG inputs with one black block per page
 * or image, open the print screens on them and register a USB printer with the shadow UsbManager.
 * UsbSink reads the USB byte stream and printTo reads the network printer's job file. Both pass
 * the bytes to parseJob, which returns null until head, every page block and foot are present, so
 * callers poll it with waitUntil. Expected rows come from pdfRaster and imageRaster, which render
 * through PrintScope and pack at one bit a pixel. assertRasters compares those rows with the
 * parsed pages.
 */
package com.quabelio.print

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.artifex.mupdf.fitz.Document
import com.quabelio.print.scopes.PrintScope
import com.quabelio.print.ui.printfile.MoreImagePrintActivity
import com.quabelio.print.ui.printfile.PrintSettingsActivity
import com.quabelio.print.utils.BitmapUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.printer.IppPrinterStandIn

/** Documents, a USB printer and a reader of the printer's byte stream, shared by the print tests. */
object PrintFixtures {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A PDF whose page i has a black block of its own place. */
    fun pdf(pages: Int): ByteArray = PDDocument().use { doc ->
        repeat(pages) { i ->
            val page = PDPage(PDRectangle.LETTER)
            doc.addPage(page)
            // On a 612-point letter page, block i spans x 60+150i to 180+150i, so pages 0, 1 and 2
            // start their blocks at 60, 210 and 360 and every page renders differently.
            PDPageContentStream(doc, page).use { it.addRect(60f + 150f * i, 400f, 120f, 200f); it.fill() }
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    /** An image with a black block at a place given by i. */
    fun png(i: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // Block i spans x 20+140i to 140+140i on a 300-pixel width: 20 to 140 for i = 0 and 160 to
        // 280 for i = 1; for i of 2 or more it lies wholly outside and the image stays white.
        Canvas(bitmap).drawRect(20f + 140f * i, 40f, 140f + 140f * i, 160f, Paint())
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The several-images screen with n images, once its first image shows. */
    fun moreImages(n: Int = 2): Pair<MoreImagePrintActivity, List<Uri>> {
        val intent = moreImagesIntent(n)
        val activity = Robolectric.buildActivity(MoreImagePrintActivity::class.java, intent).setup().get()
        // The Uris are read back from the intent so tests render the same files the screen
        // received.
        waitUntil { activity.findViewById<TextView>(R.id.tv_page).text.toString() == "1/$n" }
        return activity to intent.getParcelableArrayListExtra<Uri>("uriList")!!
    }

    fun moreImagesIntent(n: Int): Intent {
        // Files are named by index in the cache dir, so a later call replaces earlier images of
        // the same index.
        val uris = (0 until n).map { file("$it.png", png(it)) }
        return Intent().putParcelableArrayListExtra("uriList", ArrayList(uris))
            .putStringArrayListExtra("pathList", ArrayList(uris.map { it.path!! }))
    }

    /** The text of the print progress dialog, null when none shows. */
    fun progressText(activity: FragmentActivity): String? = activity.supportFragmentManager
        .findFragmentByTag("ProcessDialog")?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    fun file(name: String, bytes: ByteArray): Uri = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })

    fun printSettings(pages: Int): Pair<PrintSettingsActivity, ByteArray> {
        val pdf = pdf(pages)
        // The PDF is handed over as an ACTION_SEND stream; its bytes are returned too so tests can
        // render expected pages from them.
        val intent = Intent(Intent.ACTION_SEND).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, file("doc.pdf", pdf))
        val activity = Robolectric.buildActivity(PrintSettingsActivity::class.java, intent).setup().get()
        waitUntil { activity.binding.tvPage.text.toString() == "1/$pages" }
        return activity to pdf
    }

    /** The printer the app looks for: vendor 10844, "IK" in its name, a class 7 interface. */
    fun usbPrinter(name: String? = "IK-300"): UsbDevice {
        val printer = UsbInterface(0, 0, "printer", 7, 1, 2)
        // One bulk OUT endpoint, 0x01, and one bulk IN endpoint, 0x81, each with 512-byte packets.
        printer.setEndpoints(arrayOf<Parcelable>(UsbEndpoint(0x01, 2, 512, 0), UsbEndpoint(0x81, 2, 512, 0)))
        val config = UsbConfiguration(1, "config", 0, 0)
        config.setInterfaces(arrayOf<Parcelable>(printer))
        return UsbDevice.Builder(
            "/dev/bus/usb/001/002", 10844, 1, 0, 0, 0, "Quabelio", name, "1.0",
            arrayOf(config), "SN1", false, false, false, false, false
        ).build(IUsbSerialReader.Default())
    }

    fun attach(device: UsbDevice = usbPrinter(), permission: Boolean = true): UsbDevice {
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, permission)
        return device
    }

    fun waitUntil(seconds: Int = 90, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        // Checks the condition before each idle and throws an AssertionError once the limit
        // passes, 90 seconds by default.
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Reads what is sent to the connection; every claim of the interface opens a new pipe. */
    class UsbSink(private val connection: UsbDeviceConnection) : Thread() {
        private val bytes = ByteArrayOutputStream()
        @Volatile private var open = true

        init {
            // The thread starts as soon as the sink is built, so the sink must exist before the
            // click that sends data; as a daemon it does not keep the JVM alive if job is never
            // called.
            isDaemon = true
            start()
        }

        override fun run() {
            val buffer = ByteArray(1 shl 16)
            while (open) {
                val n = try {
                    // The stream is fetched anew on each pass, so data written through a new claim
                    // is read from the new pipe; a failing read counts as no data.
                    val stream = shadowOf(connection).outgoingDataStream
                    if (stream.available() > 0) stream.read(buffer) else 0
                } catch (e: Exception) {
                    0
                }
                // Writes are guarded by the same lock job uses to copy the buffer; an empty pass
                // sleeps 2 ms.
                if (n > 0) synchronized(bytes) { bytes.write(buffer, 0, n) } else sleep(2)
            }
        }

        /** Waits for the whole job. */
        fun job(): Job {
            var job: Job? = null
            // Parses a copy of everything read so far until a complete job appears, then ends the
            // reading loop.
            waitUntil { parseJob(synchronized(bytes) { bytes.toByteArray() }).also { job = it } != null }
            open = false
            return job!!
        }
    }

    class Page(val duplex: Int, val rows: ByteArray)
    class Job(val duplex: Int, val pages: List<Page>)

    /** The job in b (head, page blocks, foot), or null while it is incomplete. */
    fun parseJob(b: ByteArray): Job? {
        /**
         * True when b holds ESC at p followed by the letters of s; the check p + s.length < b.size
         * keeps the last letter's index in range.
         */
        fun mark(p: Int, s: String) =
            p + s.length < b.size && b[p] == 0x1B.toByte() && s.indices.all { b[p + 1 + it] == s[it].code.toByte() }
        if (!mark(0, "BDS")) return null
        val buffer = ByteBuffer.wrap(b)
        val pages = ArrayList<Page>()
        /**
         * The head is ESC BDS plus a duplex byte, so the first block starts at 5. Each block has
         * 12 bytes of header: ESC BP, a flag byte, two big-endian shorts whose product is the
         * unpacked size, and an int giving the packed length. The packed data follows.
         */
        var p = 5
        while (mark(p, "BP") && p + 12 <= b.size) {
            val length = buffer.getInt(p + 8)
            if (p + 12 + length > b.size) return null
            val size = buffer.getShort(p + 4) * buffer.getShort(p + 6)
            pages += Page(b[p + 3].toInt(), unRle(b.copyOfRange(p + 12, p + 12 + length), size))
            p += 12 + length
        }
        /**
         * The foot is ESC BDE plus a byte equal to the head's duplex byte, and it must end the
         * array; one page with 4 packed bytes gives 5 + 16 + 5 = 26 bytes.
         */
        if (!mark(p, "BDE") || p + 5 != b.size) return null
        assertEquals(b[4], b[p + 4])
        return Job(b[4].toInt(), pages)
    }

    fun unRle(data: ByteArray, size: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // Pairs of count and value, with the count read unsigned: 3, 0, 2, -1 unpacks to 0, 0, 0,
        // -1, -1, and the total must equal size.
        for (i in data.indices step 2) repeat(data[i].toInt() and 0xFF) { out.write(data[i + 1].toInt()) }
        return out.toByteArray().also { assertEquals(size, it.size) }
    }

    /** Rows one bit a pixel, dark = 1, most significant bit first. */
    fun pack(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val perRow = (w + 7) / 8
        val pixels = IntArray(w * bitmap.height)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, bitmap.height)
        val out = ByteArray(perRow * bitmap.height)
        // Red below 128 counts as dark. For width 10, perRow is 2 and pixel 9 of row 0 sets bit
        // 0x40 of byte 1; padding bits stay 0.
        for (i in pixels.indices) if (Color.red(pixels[i]) < 128) {
            val at = i / w * perRow + i % w / 8
            out[at] = (out[at].toInt() or (0x80 shr (i % w % 8))).toByte()
        }
        return out
    }

    fun pdfRaster(pdf: ByteArray, page: Int, rotate: Int = 0, brightness: Int = 0): ByteArray = runBlocking {
        val doc = Document.openDocument(pdf, "")
        pack(PrintScope().pageToBitmapForPage(doc.loadPage(page), rotate, rotate != 0, brightness))
            .also { doc.destroy() }
    }

    fun imageRaster(uri: Uri): ByteArray = runBlocking {
        pack(PrintScope().pageToBitmap(BitmapUtils.getBitmap(app, uri)!!, 0, true, 0))
    }

    fun assertRasters(want: List<ByteArray>, got: List<ByteArray>) {
        // First fails if two expected rasters are equal, so swapped pages cannot pass by chance;
        // then compares the content hashes in order.
        assertEquals(want.size, want.map { it.contentHashCode() }.distinct().size)
        assertEquals(want.map { it.contentHashCode() }, got.map { it.contentHashCode() })
    }

    fun standIn(): IppPrinterStandIn = IppPrinterStandIn(0, File(app.cacheDir, "ipp")).apply { start() }

    /** Enters a printer's address in the find-printer dialog. */
    fun enterPrinter(activity: FragmentActivity, address: String) {
        var dialog: androidx.fragment.app.Fragment? = null
        waitUntil { activity.supportFragmentManager.findFragmentByTag("FindPrinterDialog").also { dialog = it }?.view != null }
        val view = dialog!!.requireView()
        view.findViewById<EditText>(R.id.et_ip).setText(address)
        view.findViewById<TextView>(R.id.tv_sure).performClick()
    }

    /** Enters the stand-in's address in the find-printer dialog and waits for the whole job. */
    fun printTo(activity: FragmentActivity, printer: IppPrinterStandIn): Job {
        enterPrinter(activity, "127.0.0.1:${printer.port}")
        val file = File(app.cacheDir, "ipp/job-1.bin")
        var job: Job? = null
        waitUntil { file.exists() && parseJob(file.readBytes()).also { job = it } != null }
        return job!!
    }

    /** The raster of a P4 PBM file. */
    fun pbmRaster(file: File): ByteArray {
        val b = file.readBytes()
        var at = 0
        // A P4 file has a magic line and a width-height line before its raw bits, which use the
        // same packing as pack; this skips exactly those two lines.
        repeat(2) { while (b[at++] != '\n'.code.toByte()) Unit }
        return b.copyOfRange(at, b.size)
    }
}
