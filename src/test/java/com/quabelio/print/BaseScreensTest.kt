/*
 * Robolectric tests that open the about, settings, network-result and printer-list screens, click
 * their rows and toolbar back buttons, and check the text shown, the intents started and the
 * values saved. Every screen is built through open, which runs setup, so views and listeners exist
 * before the first click. The language test idles the main looper after a choice so the screen's
 * recreation runs before the controller is asked again. The brightness test stores a level before
 * the screen is created, so the screen starts from it.
 */
package com.quabelio.print

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quabelio.print.databinding.*
import com.quabelio.print.ui.bluetoothnet.SettingSuccessActivity
import com.quabelio.print.ui.bluetoothnet.StationConfigActivity
import com.quabelio.print.ui.printfile.PrintSettingsActivity
import com.quabelio.print.ui.setting.AboutActivity
import com.quabelio.print.ui.setting.PrintListActivity
import com.quabelio.print.ui.setting.SettingsActivity
import com.quabelio.print.utils.SharedPrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Defaults to an explicit intent for cls, so only screens that need extras get their own
     * intent; setup runs create, start and resume before the controller is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)) =
        Robolectric.buildActivity(cls, intent).setup()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Clicks the toolbar's navigation button, taken as the first ImageButton among its children;
     * fails if there is none or if the click leaves the activity running.
     */
    private fun back(a: Activity) {
        val toolbar = a.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun aboutShowsVersionLabelAndVersionName() {
        val a = open(AboutActivity::class.java).get()
        // The expected text is the version label followed directly by 2.1.21, with no separator
        // added by the test.
        assertEquals(a.getString(R.string.version) + "2.1.21", text(a, R.id.tv_version))
        back(a)
    }

    @Test
    fun chosenLanguageIsSavedAndTheRecreatedScreenShowsIt() {
        val controller = open(SettingsActivity::class.java)
        val before = controller.get()
        before.findViewById<View>(R.id.ll_language).performClick()
        // Item 0 saves "zh"; idling lets the recreation of the screen run before the controller is
        // read again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("zh", SharedPrefsUtil.getLanguageLocal(app))
        val after = controller.get()
        // A new instance shows the screen was recreated, and its configuration must carry the
        // chosen locale.
        assertNotSame(before, after)
        assertEquals("zh", after.resources.configuration.locales[0].language)
        after.findViewById<View>(R.id.ll_language).performClick()
        // On the recreated screen, item 3 must overwrite the saved language with "ru".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        assertEquals("ru", SharedPrefsUtil.getLanguageLocal(app))
    }

    @Test
    fun aboutRowOpensAboutAndUpdateRowOpensTheMarket() {
        val a = open(SettingsActivity::class.java).get()
        a.findViewById<View>(R.id.ll_about).performClick()
        // nextStartedActivity removes the intent it returns, so the next call sees only the intent
        // started by the update row.
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        a.findViewById<View>(R.id.ll_update).performClick()
        val market = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.quabelio.print"), market.data)
    }

    @Test
    fun everyBindingInflatesItsLayout() {
        // An activity's inflater lets the layouts resolve against an activity theme; a binding
        // that cannot find a view it needs throws during inflate and fails the test before the
        // count is checked.
        val inflater = open(AboutActivity::class.java).get().layoutInflater
        val roots = listOf(
            ActivityAboutBinding.inflate(inflater).root,
            ActivityAddMySnBinding.inflate(inflater).root,
            ActivityAddPrinterBinding.inflate(inflater).root,
            ActivityBlelistBinding.inflate(inflater).root,
            ActivityCameraBinding.inflate(inflater).root,
            ActivityImageMachPrintBinding.inflate(inflater).root,
            ActivityNetConfigBinding.inflate(inflater).root,
            ActivityPrintSettingsBinding.inflate(inflater).root,
            ActivitySelectEthernetTypeBinding.inflate(inflater).root,
            ActivitySettingsBinding.inflate(inflater).root,
            MediaGridItemBinding.inflate(inflater).root,
            PhotoCaptureItemBinding.inflate(inflater).root,
            ViewEmptyBinding.inflate(inflater).root,
            ViewNoPrinterBinding.inflate(inflater).root,
            ViewProgressBinding.inflate(inflater).root,
            ViewProgressForPrinterBinding.inflate(inflater).root,
        )
        assertEquals(16, roots.size)
    }

    @Test
    fun brightnessDialogHighlightsTheStoredLevel() {
        // Stored before the screen exists, so the dialog must reflect the saved level 4 and not a
        // choice made in this test.
        SharedPrefsUtil.putValue(app, "brightness_doc", 4)
        val a = open(PrintSettingsActivity::class.java).get()
        a.findViewById<View>(R.id.tv_issue).performClick()
        val list = ShadowAlertDialog.getLatestAlertDialog().listView
        val white = a.getColor(R.color.color_FFFFFF)
        // Builds each row through the adapter and marks it true when its text is white; of the six
        // rows, only the one at index 4 may be white.
        val highlighted = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.list_item_text).currentTextColor == white
        }
        assertEquals(listOf(false, false, false, false, true, false), highlighted)
    }

    @Test
    fun networkAndManagerScreensShowTheirExtrasAndGoBack() {
        val success = open(SettingSuccessActivity::class.java, Intent(app, SettingSuccessActivity::class.java)
            .putExtra("name", "P1").putExtra("address", "00:11:22:AA:BB:CC").putExtra("netType", 1)).get()
        assertEquals(success.getString(R.string.name_for_show, "P1"), text(success, R.id.tv_name))
        assertEquals(success.getString(R.string.mac_address_for_show, "00:11:22:AA:BB:CC"), text(success, R.id.tv_address))
        assertTrue(text(success, R.id.tv_success).endsWith(success.getString(R.string.dhcp)))
        back(success)
        val station = open(StationConfigActivity::class.java, Intent(app, StationConfigActivity::class.java)
            .putExtra("address", "00:11:22:AA:BB:CC")).get()
        assertTrue(text(station, R.id.tv_address).contains("00:11:22:AA:BB:CC"))
        back(station)
        back(open(PrintListActivity::class.java).get())
    }
}
