/*
 * End-to-end Robolectric tests of Bluetooth pairing. They cover the start page's checks, the scan
 * page, and the scan list dialog. They also cover the connection to a stub MassageChair, the
 * server's check of the chair's type and serial, and the failure path through ConnectFailedDialog
 * and ReasonActivity. setUp grants permissions, turns Bluetooth and location on, initialises
 * BleManager, and starts the shared stub server. Every activity is opened through open, so
 * tearDown can close it after the link and the indication are stopped. waitFor runs the clock on
 * while the stub chair and the server answer on other threads.
 */
package com.melrirex.bleconnect

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.melrirex.waitFor
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.bleconnect.activity.BleScanActivity
import com.melrirex.bleconnect.activity.BleStartActivity
import com.melrirex.bleconnect.activity.ReasonActivity
import com.melrirex.bleconnect.adapter.ScanBleListAdapter
import com.melrirex.bleconnect.dialog.ConnectFailedDialog
import com.melrirex.bleconnect.dialog.ScanBleListDialog
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.toast
import com.melrirex.superihoco.wifinet.activity.EditNameActivity
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.ble.BleTransferController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubdevices.MassageChair

@RunWith(RobolectricTestRunner::class)
class BleConnectTest {
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // Both the location and the Bluetooth permissions of each API level are granted, so no
        // prompt blocks the scan or the connection.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // Bluetooth and location being on are the conditions the start page checks; one test turns
        // each off to see the refusal toasts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        gps(true)
        BleManager.getInstance().init(app)
        // Reading the lazy property starts the stub server once and sets api.service for the app.
        server
    }

    @After
    fun tearDown() {
        // The transfer controller is one per process: its notification is stopped as the app does when a link ends.
        BleTransferController.INSTANCE.stopIndicate()
        // All links are then dropped, so no connection carries over into the next test.
        BleManager.getInstance().disconnectAllDevice()
        opened.forEach { it.close() }
    }

    private fun gps(on: Boolean) {
        // Both providers are switched together, so no provider is left on when location should
        // read as off.
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }

    /**
     * Each controller is kept so tearDown can close it.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: android.content.Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * The scan page takes its extras from the route. typeCode is the device type the page expects,
     * and a chair of another type is refused, as the second test shows.
     */
    private fun scanPage(typeCode: String = "MC-B1") = open(BleScanActivity::class.java, route("/bleContent/activity/scan") {
        withString("typeCode", typeCode); withString("typeName", "按摩椅 B1"); withString("h5Path", "http://127.0.0.1/h5/device.html")
    })

    /**
     * Waits for the list to show a device, ticks the first and taps the button below it. The row's
     * listener is called directly: BRVAH 3.0.14 needs a newer RecyclerView than the build has.
     */
    private fun pickFirst(list: RecyclerView, next: View) {
        waitFor { list.childCount > 0 }
        val adapter = list.adapter as ScanBleListAdapter
        // Row 0 is ticked through the adapter's own listener, with the first child as its view.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list.getChildAt(0), 0)
        next.performClick()
    }

    @Test
    fun chairFoundConnectedAndCheckedOpensTheNamingPage() {
        loggedIn("13800000701")
        // powerOn makes the stub chair visible to scans. The third argument is its serial, which
        // is later expected under the sn key.
        val chair = MassageChair("11:22:33:44:55:01", "MC-B1 chair", "B1000000000000001").apply { powerOn() }
        val activity = scanPage()
        pickFirst(activity.findViewById(R.id.bleRv), activity.findViewById(R.id.tv_next))
        // The connection and the server check finish off the main thread, so the clock runs until
        // an activity start is queued. Peeking does not consume that start.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val naming = nextStartedActivity()
        assertEquals(EditNameActivity::class.java.name, naming.component!!.className)
        assertEquals("按摩椅 B1", naming.getStringExtra("typeName"))
        // The first write the chair received must equal this fixed command text.
        assertEquals("7BA60021", chair.received.first())
        assertEquals("B1000000000000001", SpUtil.get("sn", ""))
    }

    @Test
    fun serverRefusesAnotherTypeAndAnUnregisteredChair() {
        val chair = MassageChair("11:22:33:44:55:02", "MC-B1 chair", "B1000000000000002").apply { powerOn() }
        // The page expects MC-W1 but the chair is MC-B1, so the server refuses the chair and no
        // page opens.
        var activity = scanPage(typeCode = "MC-W1")
        pickFirst(activity.findViewById(R.id.bleRv), activity.findViewById(R.id.tv_next))
        waitFor { toast() == app.getString(R.string.type_code_error) }
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        // The chair is turned off so the next scan finds only the unregistered chair.
        chair.powerOff()

        // This serial is not registered on the server, so the expected toast is not_found_device.
        MassageChair("11:22:33:44:55:03", "MC-B1 other", "B1999999999999999").powerOn()
        activity = scanPage()
        pickFirst(activity.findViewById(R.id.bleRv), activity.findViewById(R.id.tv_next))
        waitFor { toast() == app.getString(R.string.not_found_device) }
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun failedConnectionShowsTheDialogAndTheReasonPageRescans() {
        val chair = MassageChair("11:22:33:44:55:04", "MC-B1 chair", "B1000000000000001").apply { powerOn() }
        val activity = scanPage()
        val list = activity.findViewById<RecyclerView>(R.id.bleRv)
        // The test waits until the chair is listed and then powers it off, so the row can be
        // ticked but the connection fails.
        waitFor { list.childCount > 0 }
        chair.powerOff()
        pickFirst(list, activity.findViewById(R.id.tv_next))
        val failed = { ShadowDialog.getShownDialogs().filterIsInstance<ConnectFailedDialog>().firstOrNull() }
        // The limit is longer than waitFor's default of 10 s, to give the connection failure time
        // to show.
        waitFor(15000) { failed()?.isShowing == true }
        val dialog = failed()!!
        // The dialog text holds a link span; its first ClickableSpan is called directly, as a tap
        // on that text would call it.
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)[0].onClick(content)

        // The link opens ReasonActivity for a result from the scan page.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ReasonActivity::class.java.name, request.intent.component!!.className)
        val reason = open(ReasonActivity::class.java, request.intent)
        reason.findViewById<View>(R.id.tv_rescan).performClick()
        // Robolectric does not deliver the result by itself, so it is handed to the scan page by
        // hand. The page must then hide the dialog and show scanning again.
        shadowOf(activity).receiveResult(request.intent, shadowOf(reason).resultCode, shadowOf(reason).resultIntent)
        assertFalse(dialog.isShowing)
        assertEquals(app.getString(R.string.scanning2), activity.findViewById<TextView>(R.id.tv_refresh).text.toString())
    }

    @Test
    fun scanListDialogShowsOneRowPerNameAndConnects() {
        loggedIn("13800000702")
        // The two chairs share a name but have different MACs and serials.
        MassageChair("11:22:33:44:55:05", "MC-B1 chair", "B1000000000000001").powerOn()
        MassageChair("11:22:33:44:55:06", "MC-B1 chair", "B1000000000000002").powerOn()
        val activity = scanPage()
        val dialog = ScanBleListDialog(activity).apply { show() }
        val list = dialog.findViewById<RecyclerView>(R.id.bleRv)!!
        // One second of clock lets the dialog's scan see both chairs; one row must remain, since
        // rows are one per name.
        advance(1000)
        assertEquals(1, dialog.adapter.data.size)
        // The MAC of the kept row is saved to check that it is the device the app connects to.
        val mac = dialog.adapter.data[0].mac
        pickFirst(list, dialog.findViewById(R.id.tv_next)!!)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(EditNameActivity::class.java.name, nextStartedActivity().component!!.className)
        // DataManager holds the connected device afterwards, and it must be the listed one.
        assertEquals(mac, DataManager.getInstance().bleDevice!!.mac)
    }

    @Test
    fun startPageChecksBluetoothAndLocationThenOpensTheScanThatListsTheChair() {
        val activity = open(BleStartActivity::class.java, route("/bleContent/activity/start"))
        val go = activity.findViewById<View>(R.id.goIv)
        // Bluetooth is off first, so the tap must toast please_open_ble and open nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        go.performClick()
        advance(100)
        assertEquals(app.getString(R.string.please_open_ble), toast())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Then location is turned off while Bluetooth is on, for the second refusal.
        gps(false)
        go.performClick()
        advance(100)
        assertEquals(app.getString(R.string.open_locate_before_use_ble), toast())
        gps(true)
        go.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val scan = nextStartedActivity()
        assertEquals(BleScanActivity::class.java.name, scan.component!!.className)
        // The chair powers on only now, just before the scan page is built from the started
        // intent.
        MassageChair("11:22:33:44:55:07", "MC-B1 chair", "B1000000000000001").powerOn()
        // Robolectric only records the start, so the intent is built into a real activity here.
        val list = open(BleScanActivity::class.java, scan).findViewById<RecyclerView>(R.id.bleRv)
        waitFor { list.childCount > 0 }
    }
}
