package com.melrirex.supper

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.webkit.WebView
import android.widget.LinearLayout
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.idleUntil
import com.melrirex.route
import com.melrirex.supper.basecommon.JsInterface
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.activity.WebViewActivity
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubdevices.MassageChair

@RunWith(RobolectricTestRunner::class)
class DeviceWebPageTest {

    /** Connects to the chair as the app's Bluetooth screens do. */
    private fun connect(chair: MassageChair) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        BleManager.getInstance().init(app)
        chair.powerOn()
        BleManager.getInstance().connect(chair.mac, object : BleGattCallback() {
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                DataManager.getInstance().bleDevice = bleDevice
            }
            override fun onDisConnected(isActive: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
        })
        advance(500)
        assertEquals(chair.mac, DataManager.getInstance().bleDevice!!.mac)
    }

    @Test
    fun pageTalksToTheDeviceThroughTheBridge() {
        val chair = MassageChair("11:22:33:44:55:66", "MC-B1 chair", "B1000000000000001")
        connect(chair)
        val intent = route("/common/activity_web") { withString("url", "http://127.0.0.1/h5/device.html") }
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val page = activity.findViewById<LinearLayout>(R.id.ll_web).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1/h5/device.html", activity.url)
        val serialNumbers = mutableListOf<String>()
        LiveEventBus.get<String>("GET_SERIAL_NUMBER_FROM_BLE").observeForever { serialNumbers.add(it) }

        val bridge = JsInterface(activity)
        bridge.receiverFromH5("7BA60021")
        advance(1500)
        assertEquals(listOf("7BA60021"), chair.received)
        assertEquals("B1000000000000001", SpUtil.get("sn", ""))
        assertEquals("B1000000000000001", DataManager.getInstance().serialNumber)
        assertEquals(listOf("B1000000000000001"), serialNumbers)

        bridge.receiverFromH5("7B500201CE")
        advance(500)
        assertEquals("javascript:AppToWebBleCmd('7B600201DE')", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun shortSerialNumbersGetTheirMissingZero() {
        val frame = "7BB610" + "B100000000000002".map { "%02X".format(it.code) }.joinToString("")
        BleTransferController.INSTANCE.analyseData(frame + "00")
        assertEquals("B1000000000000002", DataManager.getInstance().serialNumber)
        idleUntil { true }
    }
}
