/*
 * Robolectric tests walk WifiNetActivity's provisioning wizard page by page, from the start page
 * through router input and the three-step connect page to the help pages and naming, for the
 * SoftAP ("wifi") and BluFi ("espbluetooth") methods. A SoftApModule, a BlufiDevice or a silent
 * loopback socket plays the device; the softap.host system property names the address the SoftAP
 * step reaches, set to the module in setUp and replaced by silentModule. start opens the activity,
 * toInput powers the module, puts the phone on Home and passes the start page, and next types a
 * password and presses next.
 */
package com.melrirex.wifinet

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melrirex.waitFor
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.toast
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.EditNameActivity
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity
import com.melrirex.superihoco.wifinet.fragment.HandConnectFragment
import com.melrirex.superihoco.wifinet.fragment.InputFragment
import com.melrirex.superihoco.wifinet.fragment.NetConnectFragment
import com.melrirex.superihoco.wifinet.fragment.ReasonFragment
import com.melrirex.superihoco.wifinet.fragment.StartFragment
import com.melrirex.supper.basecommon.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import stubdevices.BlufiDevice
import stubdevices.SoftApModule
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class WifiNetTest {
    /**
     * The hotspot name matches the wifiRules passed in start, and Home with router-pass is the
     * network and password the SoftAP tests type and expect the module to receive.
     */
    private val module = SoftApModule("MC-W1-AP", "A4CF12000001", "Home", "router-pass")

    @Before
    fun setUp() {
        // Location, Wi-Fi and Bluetooth permissions are all granted, BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT included, so no request pauses a flow.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // Location is on by default; the first test turns it off to see the start page stop with
        // the open_location dialog.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        System.setProperty("softap.host", module.address)
        // Only the access matters; the value is discarded.
        server
    }

    private fun start(netMethod: String): WifiNetActivity {
        // netMethod picks the flow; netTips is the text the start page and the manual-connect page
        // show, and typeName is passed on to naming.
        val intent = route("/wifi_net/activity_wifi_net") {
            withString("netMethod", netMethod); withString("wifiRules", "MC-W1-AP"); withString("netTips", "长按WiFi键3秒")
            withString("netImg", ""); withString("h5Path", "http://127.0.0.1/h5/device.html"); withString("typeName", "按摩椅 W1")
        }
        return Robolectric.buildActivity(WifiNetActivity::class.java, intent).setup().get()
    }

    /**
     * The current page is whatever fragment fills fl_content; a missing one fails the test at the
     * !!.
     */
    private fun WifiNetActivity.page(): Fragment = supportFragmentManager.findFragmentById(R.id.fl_content)!!

    private fun WifiNetActivity.click(id: Int) {
        page().requireView().findViewById<View>(id).performClick()
        // advance(100) follows each click so work the click posted is done before the caller looks
        // at the page.
        advance(100)
    }

    private fun onNetwork(ssid: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Android reports a UTF-8 SSID wrapped in double quotes, so the name is stored quoted, as
        // a real connection shows it.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"$ssid\"") })
    }

    /** From the start page to the router page, once it shows the home network that the phone is on. */
    private fun toInput(netMethod: String): WifiNetActivity {
        module.powerOn()
        onNetwork("Home")
        val activity = start(netMethod)
        activity.page().requireView().findViewById<CheckBox>(R.id.cb_step).isChecked = true
        activity.click(R.id.iv_next)
        // The router page fills in the network name later, so the wait ends once it reads the
        // phone's network, Home.
        waitFor { activity.page().requireView().findViewById<TextView>(R.id.tv_wifi_name).text == "Home" }
        return activity
    }

    private fun WifiNetActivity.next(password: String) {
        page().requireView().findViewById<EditText>(R.id.et_wifi_psw).setText(password)
        click(R.id.iv_next)
    }

    @Test
    fun startPageNeedsTheTickAndLocation() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        val activity = start("wifi")
        assertEquals("长按WiFi键3秒", activity.findViewById<TextView>(R.id.tv_tip).text)
        val next = activity.page().requireView().findViewById<View>(R.id.iv_next)
        assertFalse(next.isEnabled)
        activity.page().requireView().findViewById<CheckBox>(R.id.cb_step).isChecked = true
        assertTrue(next.isEnabled)

        // With location off, next keeps the start page and asks for location in a dialog.
        activity.click(R.id.iv_next)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.open_location), dialog.findViewById<TextView>(android.R.id.message).text)
        assertTrue(activity.page() is StartFragment)

        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // Turning location on is enough for the same click to proceed; the tick is still set.
        activity.click(R.id.iv_next)
        assertTrue(activity.page() is InputFragment)
    }

    @Test
    fun routerPageListsTheScanAndChecksThePassword() {
        val activity = toInput("wifi")
        activity.click(R.id.tv_wifi_name)
        // Tapping the network name opens a popup whose recycler lists the scanned networks, two in
        // this setup.
        val list = shadowOf(app).latestPopupWindow!!.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.layout_softap_recview)
        assertEquals(2, list.adapter!!.itemCount)

        // A three-character password is refused with the wifi_psw_error toast and the page does
        // not change.
        activity.next("abc")
        assertEquals(app.getString(R.string.wifi_psw_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.page() is InputFragment)
    }

    @Test
    fun softApProvisioningTurnsTheThreeStepsGreenAndOpensNaming() {
        val activity = toInput("wifi")
        activity.next("router-pass")
        val page = activity.page() as NetConnectFragment
        val result = page.requireView().findViewById<View>(R.id.iv_result)
        // The wait is on the result button, enabled at the end of the run; 30000 allows for the
        // whole exchange with the module.
        waitFor(30000) { result.isEnabled }
        // The module must get exactly two commands in this order: network and password joined by a
        // comma and closed by "$", then the MAC query.
        assertEquals(listOf("AT+SETWLAN=Home,router-pass$", "AT+GETMAC"), module.received)
        for ((id, text) in listOf(R.id.tv_progress_1 to R.string.progress_1_success, R.id.tv_progress_2 to R.string.progress_2_success,
                R.id.tv_progress_3 to R.string.progress_3_success)) {
            assertEquals(app.getString(text), page.requireView().findViewById<TextView>(id).text)
        }
        assertEquals("W1000000000000001", SpUtil.get("sn", ""))

        // Pressing the result opens naming, which gets the typeName given to the wizard at start.
        result.performClick()
        val naming = nextStartedActivity()
        assertEquals(EditNameActivity::class.java.name, naming.component!!.className)
        assertEquals("按摩椅 W1", naming.getStringExtra("typeName"))
    }

    @Test
    fun softApProvisioningGoesOnWhenThePhoneIsAlreadyOnTheHotspot() {
        val activity = toInput("wifi")
        // The phone already reports the hotspot's name before next is pressed, and the run must
        // still end with step 3 green.
        onNetwork("MC-W1-AP")
        activity.next("router-pass")
        val page = activity.page() as NetConnectFragment
        waitFor(30000) { page.requireView().findViewById<View>(R.id.iv_result).isEnabled }
        assertEquals(app.getString(R.string.progress_3_success), page.requireView().findViewById<TextView>(R.id.tv_progress_3).text)
    }

    /** A module socket that takes the app's connection and never answers; the hotspot still comes up. */
    private fun silentModule(): CompletableFuture<java.net.Socket> {
        // Port 0 takes any free port on loopback, and a backlog of 1 is enough for the app's
        // single connection.
        val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        System.setProperty("softap.host", "${socket.inetAddress.hostAddress}:${socket.localPort}")
        // accept runs on the common pool, so the future completes when the app connects; nothing
        // is ever written back.
        return CompletableFuture.supplyAsync { socket.accept() }
    }

    @Test
    fun silentModuleFailsTheSecondStep() {
        val link = silentModule()
        val activity = toInput("wifi")
        activity.next("router-pass")
        val page = activity.page() as NetConnectFragment
        // link.isDone shows the app has connected, so the step 2 failure comes from the silence,
        // not from a missing link.
        waitFor { link.isDone }
        waitFor { page.requireView().findViewById<TextView>(R.id.tv_progress_2).text == app.getString(R.string.progress_2_fail) }
    }

    @Test
    fun leavingProvisioningClosesTheModuleSocket() {
        val link = silentModule()
        val activity = toInput("wifi")
        activity.next("router-pass")
        waitFor { link.isDone }
        // Back from the connect page returns to the router page, which must close the module
        // socket.
        activity.onBackPressed()
        advance(100)
        assertTrue(activity.page() is InputFragment)
        // The app's close ends the stream; a socket left open runs into the timeout.
        link.get().apply { soTimeout = 3000 }.getInputStream().readBytes()
    }

    @Test
    fun failedHotspotJoinOffersTheHelpPages() {
        // Unlike toInput, this neither powers the module nor puts the phone on Home, and step 1 is
        // expected to fail.
        val activity = start("wifi")
        activity.page().requireView().findViewById<CheckBox>(R.id.cb_step).isChecked = true
        activity.click(R.id.iv_next)
        val input = activity.page() as InputFragment
        // The network is chosen by calling the page's item handler with a ScanResult named Home,
        // as a tap in the list would.
        input.onItemClick(android.net.wifi.ScanResult().apply { SSID = "Home" })
        // An empty password goes through here, where "abc" was refused.
        activity.next("")
        val page = activity.page() as NetConnectFragment
        waitFor { page.requireView().findViewById<TextView>(R.id.tv_progress_1).text == app.getString(R.string.progress_1_fail) }
        assertEquals(app.getString(R.string.net_fail), activity.findViewById<TextView>(R.id.tv_title).text)

        // The first reason link opens the reason page, whose next leads back to a fresh start
        // page.
        activity.click(R.id.tv_watch_reason_1)
        assertTrue(activity.page() is ReasonFragment)
        activity.click(R.id.iv_next)
        assertTrue(activity.page() is StartFragment)

        // A click toggles the step box, so it starts unticked on the new start page and this ticks
        // it.
        activity.click(R.id.cb_step)
        activity.click(R.id.iv_next)
        (activity.page() as InputFragment).onItemClick(android.net.wifi.ScanResult().apply { SSID = "Home" })
        activity.next("")
        waitFor { activity.page().requireView().findViewById<View>(R.id.tv_hand_connect).visibility == View.VISIBLE }
        activity.click(R.id.tv_hand_connect)
        val hand = activity.page() as HandConnectFragment
        // The manual-connect page's tip begins with the netTips text given at start.
        assertTrue(hand.requireView().findViewById<TextView>(R.id.tv_net_tip).text.startsWith("长按WiFi键3秒"))
    }

    /** A powered BluFi module at [address], and the router's password sent to it from the input page. */
    private fun bluFiSent(address: String): BlufiDevice {
        // The device is named with the app's own BLUETOOTH_NAME constant; each test gives a
        // distinct address.
        val device = BlufiDevice(address, InputFragment.BLUETOOTH_NAME, "A4CF12000011")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        device.powerOn()
        val activity = toInput("espbluetooth")
        activity.next("router-pass")
        return device
    }

    @Test
    fun bluFiProvisioningGetsTheMacAndOpensNaming() {
        val device = bluFiSent("24:0A:C4:00:00:11")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Before naming opens, the module has received Home and router-pass over the BluFi link.
        assertEquals("Home" to "router-pass", device.ssid to device.password)
        assertEquals("E1000000000000001", SpUtil.get("sn", ""))
        assertEquals(EditNameActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun bluFiLinkDroppedBeforeTheMacFailsTheAttempt() {
        val device = bluFiSent("24:0A:C4:00:00:12")
        // The wait lasts until the app has opened a GATT connection to the device, so its callback
        // exists.
        waitFor { shadowOf(device.device).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(device.device).bluetoothGatts[0]
        // The app's own GATT callback is told the link dropped, before the MAC has come back.
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        waitFor { toast() == app.getString(R.string.net_fail) }
        // getLatestDialog must be non-null here; the failure leaves no dialog showing and starts
        // nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun namingBindsTheDeviceAndOpensItsPage() {
        val user = loggedIn("13800000071")
        // sn and typeCode are preset in SpUtil, as a scan or provisioning run would leave them.
        SpUtil.set("sn", "W1000000000000002")
        SpUtil.set("typeCode", "MC-W1")
        val intent = route("/wifiNet/activity/editName") { withString("h5Path", "http://127.0.0.1/h5/device.html"); withString("typeName", "按摩椅 W1") }
        val activity = Robolectric.buildActivity(EditNameActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_device_name).setText("客厅按摩椅")
        activity.findViewById<View>(R.id.iv_next).performClick()

        // The local server's state is polled until a device owned by this user appears; single
        // then requires exactly one.
        waitFor { server.state.userDevices.any { it.owner == user } }
        assertEquals("客厅按摩椅", server.state.userDevices.single { it.owner == user }.name)
        waitFor(6000) { activity.isFinishing }
        val page = nextStartedActivity()
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The device page URL is h5Path with userid, typecode and sn appended as a query;
        // everything from &token= on is cut off before comparing.
        assertEquals("http://127.0.0.1/h5/device.html?userid=${user.id}&typecode=MC-W1&sn=W1000000000000002",
            page.getStringExtra("url")!!.substringBefore("&token="))
        // After binding, sn must read as empty, not as the default "x".
        assertEquals("", SpUtil.get("sn", "x"))
    }
}
