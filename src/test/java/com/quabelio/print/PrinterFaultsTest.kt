/*
 * Drives the print screens on Robolectric against a USB printer whose manager and connection are
 * swapped for FaultyUsbManager and FaultyUsbConnection. Through these, a test can make opening or
 * claiming fail, hold back the permission answer, drop bulk transfers or report the printer busy.
 * Their switches and counters live in companion objects, are set before a screen is built and are
 * reset by clearFaults after each test. Other tests cover a network printer that is not listening
 * or refuses pages, turning pages on the several-images screen, and fitting a quarter-turned image
 * to a page.
 */
package com.quabelio.print

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quabelio.print.PrintFixtures.app
import com.quabelio.print.PrintFixtures.attach
import com.quabelio.print.PrintFixtures.enterPrinter
import com.quabelio.print.PrintFixtures.file
import com.quabelio.print.PrintFixtures.imageRaster
import com.quabelio.print.PrintFixtures.moreImages
import com.quabelio.print.PrintFixtures.moreImagesIntent
import com.quabelio.print.PrintFixtures.pdf
import com.quabelio.print.PrintFixtures.printSettings
import com.quabelio.print.PrintFixtures.progressText
import com.quabelio.print.PrintFixtures.usbPrinter
import com.quabelio.print.PrintFixtures.waitUntil
import com.quabelio.print.emums.PrintStatusEnum
import com.quabelio.print.scopes.PrintScope
import com.quabelio.print.ui.printfile.MoreImagePrintActivity
import com.quabelio.print.ui.printfile.PrintSettingsActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager

/** What the print screens do when the USB printer, its permission or the network printer fails. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [FaultyUsbManager::class, FaultyUsbConnection::class])
@RunWith(RobolectricTestRunner::class)
class PrinterFaultsTest {

    /**
     * The switches are static and outlive a test, so each one is reset here; the first test also
     * calls this between its cases.
     */
    @After
    fun clearFaults() {
        FaultyUsbManager.openFails = false
        FaultyUsbManager.permission = null
        FaultyUsbConnection.claimFails = false
        FaultyUsbConnection.busy = false
        FaultyUsbConnection.transferFailures = 0
        FaultyUsbConnection.claims = 0
        FaultyUsbConnection.releases = 0
    }

    /**
     * Advances the paused main looper by the given time, running work and broadcasts due by then.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun printSettingsController() = Robolectric.buildActivity(PrintSettingsActivity::class.java,
        Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, file("doc.pdf", pdf(1)))).setup()

    /** Answers the permission request as the system does when the user allows it. */
    private fun allow(device: UsbDevice) {
        // The manager reports the grant before the broadcast arrives, so a later check by the
        // screen agrees with it.
        attach(device, permission = true)
        // Fires the PendingIntent kept by FaultyUsbManager as the system would; it is null, and
        // this throws, if the screen never asked for permission.
        FaultyUsbManager.permission!!.send(app, 0, Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        idle()
    }

    @Test
    fun printerThatCannotBeOpenedOrClaimedOrIsUnnamedIsReportedAndUnused() {
        // The toast the screen shows when it cannot set the printer up.
        val failed = app.getString(R.string.string_print_init_fail, PrintStatusEnum.printFail.getLocalizedKey(app))
        // Each fault is switched on after the printer is attached but before the screen opens: no
        // connection is returned, or the interface claim is refused.
        for (fault in listOf({ FaultyUsbManager.openFails = true }, { FaultyUsbConnection.claimFails = true })) {
            clearFaults()
            ShadowToast.reset()
            attach()
            fault()
            val (activity, _) = printSettings(1)
            assertTrue(ShadowToast.showedToast(failed))
            // No printer entity is kept, so nothing is sent to the device.
            assertNull(activity.mPresenter.entity)
        }
        // a device of the printer's vendor that reports no product name is not the printer
        clearFaults()
        // Removes the named printer attached in the loop, so only the unnamed device can be found.
        shadowOf(app.getSystemService(UsbManager::class.java)).removeUsbDevice(usbPrinter())
        attach(usbPrinter(name = null))
        val (activity, _) = printSettings(1)
        assertTrue(ShadowToast.showedToast(PrintStatusEnum.noSearchPrinter.getLocalizedKey(app)))
        assertNull(activity.mPresenter.entity)
    }

    @Test
    fun permissionAllowedWhileThePrintScreenIsPausedSetsThePrinterUp() {
        // Permission starts refused, so the screen opens with no printer entity.
        val device = attach(permission = false)
        val controller = printSettingsController()
        assertNull(controller.get().mPresenter.entity)
        // The grant arrives while the screen is paused, and the resume must still pick the printer
        // up.
        controller.pause()
        allow(device)
        controller.resume()
        assertNotNull(controller.get().mPresenter.entity)
    }

    @Test
    fun imagesScreenPrintsOnceItsPermissionIsAllowedAlsoThroughAPause() {
        // Runs once with the grant arriving while the screen is showing and once while it is
        // paused.
        for (paused in listOf(false, true)) {
            val device = attach(permission = false)
            val controller = Robolectric.buildActivity(MoreImagePrintActivity::class.java, moreImagesIntent(2)).setup()
            // the user answers after the screen's own check at resume
            idle(600)
            if (paused) controller.pause()
            allow(device)
            if (paused) controller.resume()
            // Gives the screen time to act on the grant and build its printer entity.
            idle(600)
            val activity = controller.get()
            // The sink records writes on the presenter's connection, so the entity must exist by
            // now.
            val sink = PrintFixtures.UsbSink(activity.mPresenter.entity!!.usbDeviceConnection)
            activity.findViewById<View>(R.id.tv_next).performClick()
            assertEquals(2, sink.job().pages.size)
            // Tears the screen down so the next pass starts with a new one.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun failedImagePageIsSentAgainBeforeTheNextOne() {
        attach()
        // The first bulk transfer returns -1 and later ones go through.
        FaultyUsbConnection.transferFailures = 1
        val (activity, uris) = moreImages(2)
        val sink = PrintFixtures.UsbSink(activity.mPresenter.entity!!.usbDeviceConnection)
        activity.findViewById<View>(R.id.tv_next).performClick()
        // Pages must match both images' rasters in order, so the failed page was sent again,
        // neither skipped nor doubled.
        PrintFixtures.assertRasters(uris.map { imageRaster(it) }, sink.job().pages.map { it.rows })
    }

    @Test
    fun busyPrinterFailsThePageAfterItsWaitAndIsReleased() {
        attach()
        FaultyUsbConnection.busy = true
        val (activity, _) = printSettings(1)
        activity.binding.radioGroup.check(R.id.rb_01)
        activity.binding.tvNext.performClick()
        // Waits until the progress line reports that page 1 failed after the screen's wait on the
        // busy printer.
        waitUntil(45) { progressText(activity) == activity.getString(R.string.print_command_failed, 1) }
        // setting up claims the interface once, the job a second time and releases that
        assertEquals(2, FaultyUsbConnection.claims)
        assertEquals(1, FaultyUsbConnection.releases)
    }

    @Test
    fun unreachableOrRefusingNetworkPrinterEndsTheJobAsAConnectionFailure() {
        // the images screen prints over the network only with its USB printer set up
        attach()
        // Opens and closes a socket on a free port, so nothing listens there and connecting is
        // refused.
        val nothing = ServerSocket(0).use { it.localPort }
        // answers the job header, then refuses every page
        var requests = 0
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The first request gets 200 and every later one 503; -1 means no body, and close ends the
        // exchange.
        refusing.createContext("/") { it.sendResponseHeaders(if (requests++ == 0) 200 else 503, -1); it.close() }
        refusing.start()
        try {
            val failed = app.getString(R.string.string_print_connect_fail)
            // The closed port and the refusing server must end the same way: the
            // connection-failure toast is shown and the progress line is gone.
            for (port in listOf(nothing, refusing.address.port)) {
                ShadowToast.reset()
                val (activity, _) = printSettings(1)
                activity.binding.tvLocalPrint.performClick()
                enterPrinter(activity, "127.0.0.1:$port")
                waitUntil(20) { ShadowToast.showedToast(failed) && progressText(activity) == null }
            }
            ShadowToast.reset()
            // The images screen is checked only against the closed port.
            val (images, _) = moreImages(1)
            images.findViewById<View>(R.id.tv_local_print).performClick()
            enterPrinter(images, "127.0.0.1:$nothing")
            waitUntil(20) { ShadowToast.showedToast(failed) && progressText(images) == null }
        } finally {
            // Runs even when a check fails, so the server's port is freed.
            refusing.stop(0)
        }
    }

    @Test
    fun turningAnImagePageNeverDrawsARecycledBitmap() {
        val (activity, _) = moreImages(2)
        activity.findViewById<View>(R.id.iv_end).performClick()
        // a redraw before the next image is decoded
        activity.findViewById<View>(R.id.iv_img).draw(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
        // Android's Canvas throws when asked to draw a recycled bitmap, so reaching this line
        // means the view never held one.
        idle()
        assertEquals("2/2", activity.findViewById<TextView>(R.id.tv_page).text.toString())
    }

    @Test
    fun quarterTurnedImageIsScaledAndCentredOnItsTurnedSize() = runBlocking {
        // A 300 x 200 all-black source, so any part of the page it fails to cover shows as a
        // non-black pixel.
        val black = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        // turned, it is 200 x 300, so it fills the 800 x 1200 page
        val page = PrintScope().pageToBitmap(black, 90, true, 0)
        // All four corners are black only if the turned 200 x 300 image is scaled four times to
        // exactly 800 x 1200; fitting the unturned 300 x 200 would give 800 x 533 and leave bands.
        for ((x, y) in listOf(0 to 0, 799 to 0, 0 to 1199, 799 to 1199)) assertEquals(Color.BLACK, page.getPixel(x, y))
    }
}

/** UsbManager that can refuse to open a device and keeps the last permission request. */
@Implements(UsbManager::class)
class FaultyUsbManager : ShadowUsbManager() {
    /**
     * When openFails is set, no connection is returned, as for a device that cannot be opened.
     */
    @Implementation
    override fun openDevice(device: UsbDevice?): UsbDeviceConnection? = if (openFails) null else super.openDevice(device)

    /**
     * Keeps the request instead of answering it, so a test decides when and how permission is
     * granted.
     */
    @Implementation
    protected fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        permission = pi
    }

    /**
     * Shared by every shadow instance and kept between tests until clearFaults resets them.
     */
    companion object {
        @JvmStatic var openFails = false
        @JvmStatic var permission: PendingIntent? = null
    }
}

/** A USB connection that can refuse a claim, fail transfers or answer as a busy printer; it counts claims and releases. */
@Implements(UsbDeviceConnection::class)
class FaultyUsbConnection : ShadowUsbDeviceConnection() {
    /**
     * A refused claim returns false and is not counted; other claims are counted whatever the
     * shadow answers.
     */
    @Implementation
    override fun claimInterface(intf: UsbInterface?, force: Boolean): Boolean {
        if (claimFails) return false
        claims++
        return super.claimInterface(intf, force)
    }

    @Implementation
    override fun releaseInterface(intf: UsbInterface?): Boolean {
        releases++
        return super.releaseInterface(intf)
    }

    /**
     * When busy is set, byte 12 of the caller's reply buffer is set to 1 before the shadow handles
     * the request; this needs a non-null buffer of at least 13 bytes.
     */
    @Implementation
    override fun controlTransfer(type: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int {
        if (busy) buffer!![12] = 1
        return super.controlTransfer(type, request, value, index, buffer, length, timeout)
    }

    /**
     * Each pending failure is used up by one call that returns -1 and passes nothing on.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint?, buffer: ByteArray?, length: Int, timeout: Int): Int {
        if (transferFailures > 0) {
            transferFailures--
            return -1
        }
        return super.bulkTransfer(endpoint, buffer, length, timeout)
    }

    companion object {
        @Volatile @JvmStatic var claimFails = false
        @Volatile @JvmStatic var busy = false
        @Volatile @JvmStatic var transferFailures = 0
        @Volatile @JvmStatic var claims = 0
        @Volatile @JvmStatic var releases = 0
    }
}
