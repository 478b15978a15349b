/*
 * Robolectric tests that print from the PDF settings screen and the several-images screen over USB
 * and over the network. Each test checks the parsed job against rasters rendered from the same
 * inputs. USB jobs are caught by a UsbSink built on the presenter's connection before the print
 * click. Network jobs go through the find-printer dialog to an IppPrinterStandIn, which is stopped
 * in finally. Page choice, copies, duplex and brightness are set through the screens' own
 * controls.
 */
package com.quabelio.print

import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.View
import com.quabelio.print.PrintFixtures.assertRasters
import com.quabelio.print.PrintFixtures.attach
import com.quabelio.print.PrintFixtures.imageRaster
import com.quabelio.print.PrintFixtures.moreImages
import com.quabelio.print.PrintFixtures.pbmRaster
import com.quabelio.print.PrintFixtures.pdfRaster
import com.quabelio.print.PrintFixtures.printSettings
import com.quabelio.print.PrintFixtures.printTo
import com.quabelio.print.PrintFixtures.standIn
import com.quabelio.print.emums.PrintStatusEnum
import com.quabelio.print.ui.printfile.MoreImagePrintActivity
import com.quabelio.print.ui.printfile.PrintSettingsActivity
import com.quabelio.print.utils.SharedPrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

// Rotated and scaled bitmaps carry pixels only in native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PrintJobsTest {

    private fun usbJob(activity: PrintSettingsActivity): PrintFixtures.Job {
        // Needs a printer attached before the screen was built, because the presenter's entity
        // holds the connection; the sink starts reading before the click so no byte is lost.
        val sink = PrintFixtures.UsbSink(activity.mPresenter.entity!!.usbDeviceConnection)
        activity.binding.tvNext.performClick()
        return sink.job()
    }

    @Test
    fun sharedPdfPagesForwardAndBack() {
        val (activity, _) = printSettings(3)
        // ivEnd steps one page forward and ivStart one page back.
        activity.binding.ivEnd.performClick()
        assertEquals("2/3", activity.binding.tvPage.text.toString())
        activity.binding.ivStart.performClick()
        assertEquals("1/3", activity.binding.tvPage.text.toString())
    }

    @Test
    fun usbPrintsChosenPagesOncePerCopy() {
        attach()
        val (activity, pdf) = printSettings(3)
        activity.binding.radioGroup.check(R.id.rb_03)
        activity.binding.etPage.setText("1,3")
        activity.binding.pageCount.setText("2")
        // Pages 1 and 3 with two copies give a job of 1, 3, 1, 3, checked one copy at a time.
        val job = usbJob(activity)
        assertEquals(0, job.duplex)
        val one = pdfRaster(pdf, 0)
        val three = pdfRaster(pdf, 2)
        assertRasters(listOf(one, three), job.pages.take(2).map { it.rows })
        assertRasters(listOf(one, three), job.pages.drop(2).map { it.rows })
    }

    @Test
    fun duplexPadsOddCountAndSendsPairsSwappedLongEdgeTurned() {
        attach()
        val (activity, pdf) = printSettings(3)
        activity.binding.radioGroup.check(R.id.rb_01)
        activity.binding.cbDouble.isChecked = true
        val job = usbJob(activity)
        assertEquals(1, job.duplex)
        assertTrue(job.pages.all { it.duplex == 1 })
        // [0, 1, 2, blank] goes out as [1, 0, blank, 2]; even positions are turned on the long edge
        val want = listOf(pdfRaster(pdf, 1, 180), pdfRaster(pdf, 0), ByteArray(100 * 1200), pdfRaster(pdf, 2))
        // The padding page is an all-zero raster, and the 180 in the first entry is the long-edge
        // turn.
        assertRasters(want, job.pages.map { it.rows })
    }

    @Test
    fun networkPrintSendsHeadPagesAndFootToThePrinter() {
        val printer = standIn()
        try {
            val (activity, pdf) = printSettings(3)
            activity.binding.radioGroup.check(R.id.rb_03)
            activity.binding.etPage.setText("1,3")
            activity.binding.tvLocalPrint.performClick()
            val job = printTo(activity, printer)
            val want = listOf(pdfRaster(pdf, 0), pdfRaster(pdf, 2))
            assertRasters(want, job.pages.map { it.rows })
            // The printer's own PBM pages must match as well, so the rows reach it unchanged.
            assertRasters(want, printer.pages().map { pbmRaster(it) })
        } finally {
            printer.stop()
        }
    }

    @Test
    fun closingADoneUsbJobLeavesTheNextDuplexNetworkJobWhole() {
        attach()
        val printer = standIn()
        try {
            val (activity, _) = printSettings(3)
            activity.binding.radioGroup.check(R.id.rb_02)
            // rb_02 sends one page over USB; closing its dialog must leave nothing that cuts the
            // next job, three pages padded to four for duplex.
            assertEquals(1, usbJob(activity).pages.size)
            activity.supportFragmentManager.findFragmentByTag("ProcessDialog")!!.requireView()
                .findViewById<View>(R.id.iv_close).performClick()
            activity.binding.radioGroup.check(R.id.rb_01)
            activity.binding.cbDouble.isChecked = true
            activity.binding.tvLocalPrint.performClick()
            assertEquals(4, printTo(activity, printer).pages.size)
        } finally {
            printer.stop()
        }
    }

    @Test
    fun withoutPrinterSaysNotFoundAndAttachSetsItUp() {
        val (activity, _) = printSettings(1)
        // With no printer attached the screen toasts and has no entity until an attach broadcast
        // arrives and is delivered by idling.
        assertTrue(ShadowToast.showedToast(PrintStatusEnum.noSearchPrinter.getLocalizedKey(activity)))
        assertNull(activity.mPresenter.entity)
        val device = attach()
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.mPresenter.entity)
    }

    @Test
    fun badPageChoicesGiveTheirToastAndPrintNothing() {
        attach()
        val (activity, _) = printSettings(3)
        activity.binding.radioGroup.check(R.id.rb_03)
        val cases = listOf(
            Triple("", "1", R.string.net_status_tip_18),
            Triple("3-x", "1", R.string.net_status_tip_18),
            Triple("1-3", "17", R.string.toast_50_page)
        )
        // An empty or malformed page list gives net_status_tip_18 over USB but
        // toast_invalid_page_format over the network; 17 copies gives toast_50_page on both.
        for ((pages, copies, usbToast) in cases) {
            activity.binding.etPage.setText(pages)
            activity.binding.pageCount.setText(copies)
            activity.binding.tvNext.performClick()
            assertEquals(activity.getString(usbToast), ShadowToast.getTextOfLatestToast())
            activity.binding.tvLocalPrint.performClick()
            val netToast = if (copies == "17") R.string.toast_50_page else R.string.toast_invalid_page_format
            assertEquals(activity.getString(netToast), ShadowToast.getTextOfLatestToast())
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // None of the six clicks may have added either dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ProcessDialog"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("FindPrinterDialog"))
    }

    @Test
    fun moreImagesPrintOneAfterTheOtherOverUsb() {
        attach()
        // two images, then one, whose only page carries both the head and the foot
        for (n in listOf(2, 1)) {
            val (activity, uris) = moreImages(n)
            // Each n gets a new screen and sink against the same attached printer.
            val sink = PrintFixtures.UsbSink(activity.mPresenter.entity!!.usbDeviceConnection)
            activity.findViewById<View>(R.id.tv_next).performClick()
            assertRasters(uris.map { imageRaster(it) }, sink.job().pages.map { it.rows })
        }
    }

    @Test
    fun moreImagesPrintOverNetwork() {
        attach()
        val printer = standIn()
        try {
            val (activity, uris) = moreImages()
            activity.findViewById<View>(R.id.tv_local_print).performClick()
            val job = printTo(activity, printer)
            assertRasters(uris.map { imageRaster(it) }, job.pages.map { it.rows })
        } finally {
            printer.stop()
        }
    }

    @Test
    fun chosenBrightnessIsKeptAndLightensTheDither() {
        attach()
        val (activity, pdf) = printSettings(1)
        activity.binding.tvIssue.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5)
        // Item 5 of the brightness dialog is saved as 5 under brightness_doc.
        assertEquals(5, SharedPrefsUtil.getValue(activity, "brightness_doc", 0))
        activity.binding.radioGroup.check(R.id.rb_01)
        val rows = usbJob(activity).pages.single().rows
        // The page must equal the brightness-5 render and differ from the default one, so the
        // setting reaches the output.
        assertTrue(rows.contentEquals(pdfRaster(pdf, 0, brightness = 5)))
        assertFalse(rows.contentEquals(pdfRaster(pdf, 0)))

        val (more, _) = moreImages()
        more.findViewById<View>(R.id.tv_issue).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        // The several-images screen keeps its own key, and item 3 saves 3 there.
        assertEquals(3, SharedPrefsUtil.getValue(more, MoreImagePrintActivity.BRIGHTNESS_MORE_IMG, 0))
    }
}
