/*
 * Robolectric tests of Bluetooth network setup, where a shadowed remote device named P1 offers one
 * GATT service and the app connects to it through BLESingleton. A test connects, launches a screen
 * with the device address, clicks, checks the bytes last written on the newest GATT, and answers
 * through reply on the notify characteristic. Main-looper time moves only through idle, so
 * timeouts are driven by the seconds passed to it. tearDown clears the singleton's listener and
 * disconnects every GATT, so no connection or listener carries into the next test.
 */
package com.quabelio.print

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quabelio.print.base.base.COMMAND_ETH_DHCP
import com.quabelio.print.ui.bluetoothnet.NetConfigActivity
import com.quabelio.print.ui.bluetoothnet.SelectEthernetTypeActivity
import com.quabelio.print.ui.bluetoothnet.SettingSuccessActivity
import com.quabelio.print.ui.bluetoothnet.StationConfigActivity
import com.quabelio.print.utils.BLESingleton
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BleNetConfigTest {
    private val addr = "00:11:22:AA:BB:CC"
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var device: BluetoothDevice

    // The printer's GATT peer: a notify characteristic listed before the writable one.
    private val notifyChar = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    /**
     * Carries both the write property and the write permission, so writes to it are allowed.
     */
    private val writeChar = BluetoothGattCharacteristic(
        UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)

    @Before
    fun setUp() {
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(notifyChar)
        service.addCharacteristic(writeChar)
        device = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(addr)
        shadowOf(device).setName("P1")
        // Runs for each GATT connection the device opens, a reconnect included, so every
        // connection can discover the service and turn on notifications for notifyChar.
        shadowOf(device).setGattConnectionInterceptor { g ->
            shadowOf(g).addDiscoverableService(service)
            shadowOf(g).allowCharacteristicNotification(notifyChar)
        }
    }

    @After
    fun tearDown() {
        // BLESingleton lives on after a test ends, so its listener is cleared to keep one test's
        // screen from receiving the next test's replies.
        BLESingleton.get().setOnBleListener(null)
        shadowOf(device).bluetoothGatts.forEach { shadowOf(it).notifyDisconnection(addr) }
        idle()
    }

    /**
     * Returns the newest GATT, because each connectBLE opens another; throws if none has been
     * opened.
     */
    private fun gatt(): BluetoothGatt = shadowOf(device).bluetoothGatts.last()

    /**
     * Runs the tasks due within the given span and moves the looper clock forward; with zero it
     * runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun connect() {
        BLESingleton.get().connectBLE(context, addr)
        shadowOf(gatt()).notifyConnection(addr)
    }

    private fun reply(text: String) {
        // Delivers text as a notification on notifyChar, then idles so the app's main-thread
        // handling runs.
        shadowOf(gatt()).gattCallback.onCharacteristicChanged(gatt(), notifyChar, text.toByteArray())
        idle()
    }

    private fun setSsid(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    private fun <T : Activity> launch(cls: Class<T>) =
        Robolectric.buildActivity(cls, Intent(context, cls).putExtra("address", addr)).setup()

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Walks the view tree depth first and is true when any TextView shows exactly text;
     * assertShows uses it to find messages inside the window.
     */
    private fun shows(v: View, text: String): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) })

    private fun assertShows(a: Activity, res: Int) =
        assertTrue(shows(a.window.decorView, a.getString(res)))

    /**
     * Returns the Wi-Fi screen after it has sent SSID lab and password pw1234 over a live
     * connection, with no reply yet.
     */
    private fun wifiNext(): NetConfigActivity {
        connect()
        setSsid("lab")
        val a = launch(NetConfigActivity::class.java).get()
        a.findViewById<EditText>(R.id.et_password).setText("pw1234")
        click(a, R.id.tv_next)
        return a
    }

    @Test
    fun showsConnectedSsidOnStart() {
        val controller = launch(NetConfigActivity::class.java)
        assertEquals("", controller.get().findViewById<TextView>(R.id.tv_wifiName).text.toString())
        setSsid("lab")
        // With no connection info set the SSID field starts empty; after the stop and start cycle
        // the screen must show lab.
        controller.pause().stop().restart().start().resume()
        assertEquals("lab", controller.get().findViewById<TextView>(R.id.tv_wifiName).text.toString())
    }

    @Test
    fun nextWhileDisconnectedConnects() {
        val a = launch(NetConfigActivity::class.java).get()
        // Without connect, the click opens a GATT and shows toast_14; that GATT is then reported
        // as connected, and two seconds of looper time let toast_12 appear.
        click(a, R.id.tv_next)
        assertShows(a, R.string.toast_14)
        shadowOf(gatt()).notifyConnection(addr)
        idle(2)
        assertTrue(BLESingleton.get().isConnect())
        assertShows(a, R.string.toast_12)
    }

    @Test
    fun wifiFrameWrittenAndOkOpensSuccess() {
        val a = wifiNext()
        // SSID and password are each preceded by a byte equal to their length, 3 for lab and 6 for
        // pw1234, between fixed leading and trailing bytes.
        val frame = byteArrayOf(0x11, 0x10, 17, 0x01, 3) + "lab".toByteArray() + byteArrayOf(6) +
                "pw1234".toByteArray() + byteArrayOf(0x10, 0x12)
        assertArrayEquals(frame, shadowOf(gatt()).latestWrittenBytes)
        reply("NETWORK_CONFIG_OK")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SettingSuccessActivity::class.java.name, next.component?.className)
        assertEquals("P1", next.getStringExtra("name"))
        assertEquals(addr, next.getStringExtra("address"))
        // Wi-Fi success passes netType 0; the DHCP path passes 1.
        assertEquals(0, next.getIntExtra("netType", -1))
    }

    @Test
    fun wrongKeyShowsPasswordFailure() {
        val a = wifiNext()
        reply("WRONG_KEY")
        assertShows(a, R.string.wifi_psd_faild)
    }

    @Test
    fun noReplyTimesOutAfter20Seconds() {
        val a = wifiNext()
        // After 19 seconds no toast may have shown; after 21 the timeout toast must be the latest,
        // so the limit falls between the two.
        idle(19)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        idle(2)
        assertEquals(a.getString(R.string.net_status_tip_13), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ethernetDhcpWritesCommandAndOkOpensSuccess() {
        connect()
        val a = launch(SelectEthernetTypeActivity::class.java).get()
        click(a, R.id.rb_dhcp)
        click(a, R.id.tv_next)
        assertArrayEquals(COMMAND_ETH_DHCP, shadowOf(gatt()).latestWrittenBytes)
        reply("eth_ok")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SettingSuccessActivity::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("netType", -1))
    }

    @Test
    fun repliesReachScreensThatStoppedAndStartedAgain() {
        connect()
        setSsid("lab")
        // Each screen goes through stop and restart before use, so replies must still reach it
        // after that cycle; both screens share one connection.
        val wifi = launch(NetConfigActivity::class.java).pause().stop().restart().start().resume().get()
        click(wifi, R.id.tv_next)
        reply("NETWORK_CONFIG_OK")
        assertEquals(SettingSuccessActivity::class.java.name, shadowOf(wifi).nextStartedActivity?.component?.className)
        val ethernet = launch(SelectEthernetTypeActivity::class.java).pause().stop().restart().start().resume().get()
        click(ethernet, R.id.rb_dhcp)
        click(ethernet, R.id.tv_next)
        reply("eth_ok")
        assertEquals(SettingSuccessActivity::class.java.name, shadowOf(ethernet).nextStartedActivity?.component?.className)
    }

    @Test
    fun ethernetStationOpensStationConfig() {
        connect()
        val a = launch(SelectEthernetTypeActivity::class.java).get()
        click(a, R.id.rb_station)
        // Station mode is checked only for opening the station setup screen with the same address.
        click(a, R.id.tv_next)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(StationConfigActivity::class.java.name, next.component?.className)
        assertEquals(addr, next.getStringExtra("address"))
    }
}
