/*
 * Plays the chair's end of the link under Robolectric. Every 100 ms the tick loop advertises to
 * scan callbacks it has not yet reached and takes each new GATT the app opened. The wrapped
 * callback passes each written frame, as hex, to answer(), which notifies any reply 100 ms later.
 * powerOff() reports a disconnect to every connection it has taken.
 */
package stubdevices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.melrirex.base.network.Constant
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Stand-in for the Bluetooth massage chair, which is a device and not rebuilt here. Once powered
 * on it advertises its name to the app's scans, accepts the app's connection through Robolectric's
 * Bluetooth shadows, and answers what the app writes: the serial-number query 7B A6 00 21 with its
 * serial-number frame (7B B6 11 + 17 characters, or 7B B6 10 + 16 characters + checksum), and any
 * other frame with the same frame, its command byte raised by 0x10, as a status report.
 */
class MassageChair(val mac: String, val name: String, val serialNumber: String) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    /** Every frame the app wrote, as upper-case hex. */
    val received = mutableListOf<String>()
    private val handler = Handler(Looper.getMainLooper())
    private val attached = mutableSetOf<BluetoothGatt>()
    private val advertisedTo = mutableSetOf<ScanCallback>()
    private var on = false
    private val service = BluetoothGattService(UUID.fromString(Constant.ZXUUIDS[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val write = BluetoothGattCharacteristic(UUID.fromString(Constant.ZXUUIDS[1]),
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(UUID.fromString(Constant.ZXUUIDS[2]),
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private val tick = object : Runnable {
        override fun run() {
            if (!on) return
            advertise()
            shadowOf(device).bluetoothGatts.filter { it !in attached }.forEach { accept(it) }
            handler.postDelayed(this, 100)
        }
    }

    init {
        shadowOf(device).setName(name)
        notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
    }

    fun powerOn() {
        on = true
        handler.post(tick)
    }

    fun powerOff() {
        on = false
        attached.forEach { shadowOf(it).gattCallback?.onConnectionStateChange(it, 0, BluetoothProfile.STATE_DISCONNECTED) }
    }

    private fun advertise() {
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner ?: return
        shadowOf(scanner).scanCallbacks.filter { advertisedTo.add(it) }.forEach {
            it.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -50, System.nanoTime()))
        }
    }

    /** Takes a connection the app opened: offers the service and listens to what is written. */
    private fun accept(gatt: BluetoothGatt) {
        attached.add(gatt)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val app = shadow.gattCallback ?: return
        shadow.gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(g, c, status)
                answer(g, app, hex(c.value))
            }
        }
        handler.postDelayed({ app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }, 200)
    }

    @Suppress("DEPRECATION")
    private fun answer(gatt: BluetoothGatt, app: BluetoothGattCallback, frame: String) {
        received.add(frame)
        val reply = if (frame == "7BA60021") serialNumberFrame() else statusFrame(frame) ?: return
        handler.postDelayed({
            notify.value = bytes(reply)
            app.onCharacteristicChanged(gatt, notify)
        }, 100)
    }

    private fun serialNumberFrame(): String {
        val text = serialNumber.map { "%02X".format(it.code) }.joinToString("")
        return if (serialNumber.length == 17) "7BB611$text" else withChecksum("7BB610$text")
    }

    private fun statusFrame(frame: String): String? {
        if (frame.length < 6 || !frame.startsWith("7B")) return null
        val command = (frame.substring(2, 4).toInt(16) + 0x10) and 0xFF
        return withChecksum("7B" + "%02X".format(command) + frame.substring(4, frame.length - 2))
    }

    private fun withChecksum(frame: String) = frame + "%02X".format(bytes(frame).sumOf { it.toInt() and 0xFF } and 0xFF)

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

    private fun bytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
