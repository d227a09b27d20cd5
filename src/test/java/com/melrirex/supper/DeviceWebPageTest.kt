/*
 * Drives the device web page and the Bluetooth layer under it: the web activity opened through
 * route, the JsInterface bridge relaying frames between page and chair, the serial number parser,
 * back key and file chooser handling, and BleDataServiceNew's connections. connect links a
 * MassageChair through BleManager and stores the device in DataManager for the bridge to write to.
 * openPage, page and chooseFile supply the activity, its WebView and the camera intent.
 * Robolectric shadows record WebView loads, history, GATT handles and started activities, and each
 * check reads those records.
 */
package com.melrirex.supper

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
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
import com.melrirex.supper.basecommon.blenew.BleDataServiceNew
import com.melrirex.supper.basecommon.blenew.BleManagerNew
import com.melrirex.supper.basecommon.data.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubdevices.MassageChair

@RunWith(RobolectricTestRunner::class)
class DeviceWebPageTest {

    /** Connects to the chair as the app's Bluetooth screens do. */
    private fun connect(chair: MassageChair) {
        // Permissions are granted and BleManager initialised before the chair is powered on and
        // dialled by its MAC address.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        BleManager.getInstance().init(app)
        chair.powerOn()
        // Only success is handled, by storing the device in the DataManager singleton; a failed
        // connect leaves it unset, and the check below fails on the !!.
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

    /**
     * route builds the web page intent with the url extra; the controller is returned so that
     * tests can drive pause, resume and destroy.
     */
    private fun openPage(): ActivityController<WebViewActivity> = Robolectric.buildActivity(WebViewActivity::class.java,
        route("/common/activity_web") { withString("url", "http://127.0.0.1/h5/device.html") }).setup()

    /**
     * The WebView has no layout id; it is the first child of the ll_web container, and the cast
     * fails if anything else sits there.
     */
    private fun WebViewActivity.page() = findViewById<LinearLayout>(R.id.ll_web).getChildAt(0) as WebView

    /** The page asks for a file to upload; with camera and storage granted the camera opens. */
    private fun chooseFile(activity: WebViewActivity, chosen: MutableList<Array<Uri>?>): Intent {
        // FileProvider keeps the folders of the first test's app, and each test's app has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The chooser callback appends every answer the page would receive, null for none; the
        // started intent is returned for the test to answer.
        shadowOf(activity.page()).webChromeClient!!.onShowFileChooser(activity.page(), { chosen.add(it) }, null)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun bleService(): BleDataServiceNew {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The service is only created, not bound or started; connectTarget is then called on it
        // directly.
        return Robolectric.buildService(BleDataServiceNew::class.java).create().get()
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
        // observeForever collects every serial number posted on the bus for the rest of the test.
        LiveEventBus.get<String>("GET_SERIAL_NUMBER_FROM_BLE").observeForever { serialNumbers.add(it) }

        val bridge = JsInterface(activity)
        // The page's frame must reach the chair unchanged. The chair's reply must yield its serial
        // number, saved under "sn", set on DataManager and posted once on the bus.
        bridge.receiverFromH5("7BA60021")
        advance(1500)
        assertEquals(listOf("7BA60021"), chair.received)
        assertEquals("B1000000000000001", SpUtil.get("sn", ""))
        assertEquals("B1000000000000001", DataManager.getInstance().serialNumber)
        assertEquals(listOf("B1000000000000001"), serialNumbers)

        // The reply to this frame goes back to the page as a javascript: URL calling
        // AppToWebBleCmd with the reply in hex.
        bridge.receiverFromH5("7B500201CE")
        advance(500)
        assertEquals("javascript:AppToWebBleCmd('7B600201DE')", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun shortSerialNumbersGetTheirMissingZero() {
        // The frame is a fixed prefix, then the 16-character serial written as two uppercase hex
        // digits per character ('B', code 66, becomes "42"), then a trailing "00". The parser must
        // give the 17-character serial with one more zero.
        val frame = "7BB610" + "B100000000000002".map { "%02X".format(it.code) }.joinToString("")
        BleTransferController.INSTANCE.analyseData(frame + "00")
        assertEquals("B1000000000000002", DataManager.getInstance().serialNumber)
        idleUntil { true }
    }

    @Test
    fun hardwareBackStepsBackInThePageFirst() {
        val activity = openPage().get()
        // With two pages in the WebView history, back must step back within the page. Key down and
        // up are both sent; exactly one goBack must follow, and the activity must not finish.
        shadowOf(activity.page()).pushEntryToHistory("http://127.0.0.1/h5/device.html")
        shadowOf(activity.page()).pushEntryToHistory("http://127.0.0.1/h5/timer.html")
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(activity.page()).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun cancelledPhotoGivesThePageNoFile() {
        val activity = openPage().get()
        val chosen = mutableListOf<Array<Uri>?>()
        // Cancelling the camera must still answer the page exactly once, with null.
        shadowOf(activity).receiveResult(chooseFile(activity, chosen), Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null), chosen)
    }

    @Test
    fun photoForThePageIsNotLostToAReloadOnReturn() {
        val controller = openPage()
        val activity = controller.get()
        val chosen = mutableListOf<Array<Uri>?>()
        val camera = chooseFile(activity, chosen)
        // The pause before the result and the resume after it match the order Android uses on
        // return from another activity. The reload count taken at pause must not grow, and the
        // page must get exactly one Uri.
        controller.pause()
        val reloads = shadowOf(activity.page()).reloadInvocations
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        controller.resume()
        assertEquals(1, chosen.single()!!.size)
        assertEquals(reloads, shadowOf(activity.page()).reloadInvocations)
    }

    @Test
    fun closedPageIsNotFinishedByALaterDisconnect() {
        val controller = openPage()
        controller.pause().stop().destroy()
        // Once the page is destroyed, a disconnect posted on the bus must not call finish on it.
        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java).post(true)
        advance(100)
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun retriedConnectionKeepsOneClientHandle() {
        val service = bleService()
        service.connectTarget("22:33:44:55:66:77")
        service.connectTarget("22:33:44:55:66:77")
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("22:33:44:55:66:77")
        // Two connects to the same address must leave exactly one GATT handle that is not closed.
        assertEquals(1, shadowOf(device).bluetoothGatts.count { !shadowOf(it).isClosed })
    }

    @Test
    fun failedServiceDiscoveryIsReportedAsDisconnected() {
        val service = bleService()
        val states = mutableListOf<Int>()
        service.setStateListener { states.add(it) }
        service.connectTarget("22:33:44:55:66:78")
        val gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("22:33:44:55:66:78")).bluetoothGatts.single()
        // A failed service discovery is fed straight into the GATT callback; the listener must see
        // DISCONNECTED and no other state.
        shadowOf(gatt).gattCallback!!.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE)
        assertEquals(listOf(BleManagerNew.DISCONNECTED), states)
    }
}
