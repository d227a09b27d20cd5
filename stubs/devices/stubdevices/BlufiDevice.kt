/*
 * Plays the device end of the link under Robolectric. Every 100 ms the tick loop advertises to
 * scan callbacks it has not yet reached and takes each new GATT the app opened, replacing that
 * GATT's callback so that each written packet goes to receive(). receive() joins fragments by
 * their length byte and keeps the SSID and password. On the connect-Wi-Fi control frame it
 * notifies the MAC text 100 ms later, as one unfragmented custom-data frame.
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
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * Stand-in for a Wi-Fi device's BluFi module (an Espressif chip), which is a device and not rebuilt
 * here. Once powered on it advertises its name to the app's scans and accepts the app's connection
 * through Robolectric's Bluetooth shadows, offering the BluFi service (FFFF: write FF01, notify
 * FF02). It reads the BluFi frames the app writes (unencrypted, fragments joined) and, when asked
 * to join the Wi-Fi, reports its MAC as custom data ("MAC:" + [macReport]).
 */
class BlufiDevice(val mac: String, val name: String, private val macReport: String) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    /** The station SSID and password the app sent. */
    var ssid: String? = null
    var password: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private val attached = mutableSetOf<BluetoothGatt>()
    private val advertisedTo = mutableSetOf<ScanCallback>()
    private val frame = ByteArrayOutputStream()
    private var sequence = 0
    private var on = false
    private val service = BluetoothGattService(uuid("ffff"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val write = BluetoothGattCharacteristic(uuid("ff01"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(uuid("ff02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private val tick = object : Runnable {
        override fun run() {
            if (!on) return
            BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.let { scanner ->
                shadowOf(scanner).scanCallbacks.filter { advertisedTo.add(it) }.forEach {
                    it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -50, System.nanoTime()))
                }
            }
            shadowOf(device).bluetoothGatts.filter { it !in attached }.forEach { accept(it) }
            handler.postDelayed(this, 100)
        }
    }

    init {
        shadowOf(device).setName(name)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
    }

    fun powerOn() {
        on = true
        handler.post(tick)
    }

    private fun accept(gatt: BluetoothGatt) {
        attached.add(gatt)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val app = shadow.gattCallback ?: return
        shadow.gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION") val packet = c.value.clone()
                app.onCharacteristicWrite(g, c, status)
                receive(g, app, packet)
            }
        }
        handler.postDelayed({ app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }, 200)
    }

    /** One packet: [type, frame control, sequence, length, data]; a fragment's data starts with the total length. */
    private fun receive(gatt: BluetoothGatt, app: BluetoothGattCallback, packet: ByteArray) {
        val type = packet[0].toInt() and 0xFF
        val fragment = packet[1].toInt() and 0x10 != 0
        val start = if (fragment) 6 else 4
        frame.write(packet, start, (packet[3].toInt() and 0xFF) - (start - 4))
        if (fragment) return
        val data = frame.toByteArray()
        frame.reset()
        when (type) {
            (0x02 shl 2) or 1 -> ssid = String(data)
            (0x03 shl 2) or 1 -> password = String(data)
            (0x03 shl 2) -> handler.postDelayed({ notify(gatt, app, "MAC:$macReport".toByteArray()) }, 100)
        }
    }

    @Suppress("DEPRECATION")
    private fun notify(gatt: BluetoothGatt, app: BluetoothGattCallback, data: ByteArray) {
        notify.value = byteArrayOf(((0x13 shl 2) or 1).toByte(), 0x04, (sequence++ and 0xFF).toByte(), data.size.toByte()) + data
        app.onCharacteristicChanged(gatt, notify)
    }

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
}
