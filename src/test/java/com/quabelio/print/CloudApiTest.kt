/*
 * Robolectric tests of the cloud calls behind the settings password dialog and
 * CloudPrintUtils.cloudPrint, made to a CloudApiStandIn started before each test. The app finds it
 * through the base URL stored in preferences. The calls answer on background threads, so each test
 * drives the screen and then polls with waitUntil, which idles the main looper between checks,
 * until a toast, a started activity or the progress dialog's text shows the outcome. One test
 * points the URL at a MockWebServer to get a response code the app has no message for.
 */
package com.quabelio.print

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.quabelio.print.dialog.ProcessDialog
import com.quabelio.print.model.service.CloudApi
import com.quabelio.print.ui.setting.PrintListActivity
import com.quabelio.print.ui.setting.SettingsActivity
import com.quabelio.print.utils.CloudPrintUtils
import com.quabelio.print.utils.SharedPrefsUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.cloud.CloudApiStandIn

@RunWith(RobolectricTestRunner::class)
class CloudApiTest {

    /**
     * The tests use 1234 as the right password and tok-1 as the known token.
     */
    private val api = CloudApiStandIn(0, "1234", "tok-1")
    /**
     * Tracks whether the API is still running, so tearDown does not stop it again after stopApi.
     */
    private var apiRunning = false
    private lateinit var context: Context

    @Before
    fun setUp() {
        api.start()
        apiRunning = true
        context = RuntimeEnvironment.getApplication()
        pointAt("http://127.0.0.1:${api.port}/")
    }

    @After
    fun tearDown() {
        if (apiRunning) api.stop()
    }

    private fun pointAt(url: String) = SharedPrefsUtil.putValue(context, CloudApi.KEY_BASE_URL, url)

    private fun stopApi() {
        api.stop()
        apiRunning = false
    }

    // Runs the main looper until cond holds; the calls themselves run on background threads.
    private fun waitUntil(cond: () -> Boolean) {
        // Gives up after five seconds with a timed-out assertion; the looper is idled before each
        // check so callbacks posted from background threads have run.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun toasted(res: Int) = ShadowToast.showedToast(context.getString(res))

    private fun settings(): SettingsActivity = Robolectric
        .buildActivity(SettingsActivity::class.java, Intent(context, SettingsActivity::class.java))
        .setup().get()

    private fun enterPassword(pwd: String): SettingsActivity {
        val activity = settings()
        activity.findViewById<View>(R.id.ll_print_update).performClick()
        shadowOf(Looper.getMainLooper()).idle() // runs the dialog's show listener
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.tv_pwd).setText(pwd)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return activity
    }

    private fun cloudPrint(token: String): ProcessDialog {
        // Stored before the screen is created; the dialog is shown and idled so it is on screen
        // before cloudPrint sends printer P-1 a one-line JSON body.
        SharedPrefsUtil.putValue(context, "TOKEN", token)
        val activity = settings()
        val dialog = ProcessDialog()
        dialog.show(activity.supportFragmentManager, "ProcessDialog")
        shadowOf(Looper.getMainLooper()).idle()
        CloudPrintUtils.cloudPrint(activity, "P-1", "{\"page\":1}", dialog)
        return dialog
    }

    @Test
    fun rightPasswordOpensPrintList() {
        val activity = enterPassword("1234")
        // Waits without consuming the started intent, then takes it; the settings screen must also
        // finish.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(PrintListActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongPasswordToastsAndStays() {
        val activity = enterPassword("9999")
        waitUntil { toasted(R.string.toast_password_incorrect) }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun passwordCheckWithApiStoppedToastsFailure() {
        stopApi()
        enterPassword("1234")
        waitUntil { toasted(R.string.string_e_9999) }
        // At least one other toast must have shown besides the failure toast.
        assertTrue(ShadowToast.shownToastCount() >= 2)
    }

    @Test
    fun passwordCheckWithUnknownCodeToastsUnknownCode() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"code\":4242,\"message\":\"?\"}"))
            pointAt(server.url("/").toString())
            enterPassword("1234")
            waitUntil { toasted(R.string.string_unknow_code) }
            assertEquals("{\"pwd\":\"1234\"}", server.takeRequest().body.readUtf8())
        }
    }

    @Test
    fun cloudPrintWithKnownTokenReachesApi() {
        val dialog = cloudPrint("tok-1")
        waitUntil { dialog.getContentText() == context.getString(R.string.qr_success) }
        // Success shows as the qr_success text in the dialog, and the API must have received
        // exactly this one body for P-1.
        assertEquals(listOf("{\"page\":1}"), api.getMessages("P-1"))
    }

    @Test
    fun cloudPrintWithUnknownTokenToastsErrorCode() {
        val dialog = cloudPrint("tok-x")
        waitUntil { toasted(R.string.string_e_9002) }
        assertTrue(api.getMessages("P-1").isEmpty())
        // An unknown token sends nothing for P-1 and leaves the progress dialog open; a stopped
        // API closes it instead.
        assertTrue(dialog.isAdded)
    }

    @Test
    fun cloudPrintWithApiStoppedClosesDialog() {
        stopApi()
        val dialog = cloudPrint("tok-1")
        waitUntil { toasted(R.string.string_e_9999) && !dialog.isAdded }
    }
}
