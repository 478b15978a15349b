/*
 * Keeps one process-wide GATT connection. connectBLE drops any earlier link and starts a new one.
 * The callback then discovers services, picks the first characteristic that accepts writes,
 * subscribes to the first that notifies or indicates, and reports success. sendMessage writes only
 * after this step. A disconnect or a failed discovery closes the link and tells the listener.
 */
package com.quabelio.print.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import java.util.UUID

/**
 * The one BLE link to the printer: a GATT client that writes frames to the first writable
 * characteristic and hands each notification's text to the listener.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION", "MissingPermission")
class BLESingleton private constructor() {

    interface OnBleListener {
        fun connectSuccess()
        fun connectDisconnect()
        fun returnData(content: String)
    }

    /** The name of the last device connected to, "" when it has none. */
    var bleName: String = ""
        private set

    @Volatile
    private var listener: OnBleListener? = null
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile
    private var connected = false

    fun setOnBleListener(listener: OnBleListener?) {
        this.listener = listener
    }

    /** True once the device is connected and its writable characteristic is found. */
    fun isConnect(): Boolean = connected

    fun connectBLE(context: Context, address: String) {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        val adapter = manager?.adapter
        // A missing adapter or a malformed address, such as lower-case hex, reports a disconnect
        // at once instead of throwing.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            listener?.connectDisconnect()
            return
        }
        // Closing first makes the callback ignore the old link, since every callback compares its
        // gatt with the current field.
        close()
        val device = adapter.getRemoteDevice(address)
        bleName = device.name ?: ""
        // TRANSPORT_LE forces a low-energy link on dual-mode devices; that overload exists only
        // from API 23.
        gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(context.applicationContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.connectGatt(context.applicationContext, false, gattCallback)
        }
    }

    /** Writes one frame to the device; nothing is sent while not connected. */
    fun sendMessage(bytes: ByteArray) {
        val g = gatt ?: return
        val c = writeCharacteristic ?: return
        // gatt and writeCharacteristic are both set before connected turns true, so this check
        // holds sends until discovery has finished.
        if (!connected) return
        c.value = bytes
        g.writeCharacteristic(c)
    }

    private fun close() {
        connected = false
        writeCharacteristic = null
        gatt?.close()
        gatt = null
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (g != gatt) return
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Being connected is not enough to send; connected stays false until services are
                // found.
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                close()
                listener?.connectDisconnect()
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (g != gatt) return
            // All services are flattened in the order the device reports them, and that order
            // decides which characteristics are picked.
            val characteristics = g.services.flatMap { it.characteristics }
            val writable = characteristics.firstOrNull {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            }
            if (status != BluetoothGatt.GATT_SUCCESS || writable == null) {
                close()
                listener?.connectDisconnect()
                return
            }
            writeCharacteristic = writable
            characteristics.firstOrNull {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_NOTIFY or
                        BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
            }?.let { subscribe(g, it) }
            // A device with no notifying characteristic still counts as connected; returnData just
            // never fires for it.
            connected = true
            listener?.connectSuccess()
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            c.value?.let { listener?.returnData(String(it, Charsets.UTF_8)) }
        }

        // Newer Android calls this form with the value passed in, and older Android calls the
        // two-argument form above; both decode the bytes as UTF-8.
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            listener?.returnData(String(value, Charsets.UTF_8))
        }
    }

    private fun subscribe(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
        g.setCharacteristicNotification(c, true)
        // The client configuration descriptor tells the device to send the notifications.
        val descriptor = c.getDescriptor(CLIENT_CONFIG) ?: return
        // When a characteristic supports both notify and indicate, notify is chosen.
        descriptor.value = if (c.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0)
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        else
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        g.writeDescriptor(descriptor)
    }

    companion object {
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * The single instance is created when the class loads, and get always returns it.
         */
        private val instance = BLESingleton()

        @JvmStatic
        fun get(): BLESingleton = instance
    }
}
