/*
 * Robolectric tests for the home tab of MainActivity. They cover the tabs, the update dialog,
 * double-back exit, the logged-out prompt and the logged-in device list. That list reloads on a
 * swipe and on the "get_user_device" event. Other tests check what a tap does for Wi-Fi, QR-code
 * and Bluetooth devices (the last against a stub MassageChair) and the edit mode for renaming and
 * deleting. own writes devices straight into the stub server's state, start builds the activity
 * and returns its HomeFragment, and the helpers below fetch views afresh through that fragment.
 */
package com.melrirex.superApp.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.idleUntil
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.server
import com.melrirex.superApp.main.activity.MainActivity
import com.melrirex.superApp.main.adapter.UserDeviceAdapter
import com.melrirex.superApp.main.fragment.HomeFragment
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.widget.QrcodeDialog
import com.melrirex.supper.basecommon.widget.ReconnectionBleDialog
import com.melrirex.supper.basecommon.widget.ReconnectionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubdevices.MassageChair
import stubserver.User
import stubserver.UserDevice

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Set by start and used by tests that need the activity's own views or keys.
     */
    private lateinit var activity: MainActivity
    /**
     * Nullable so that closeHome does nothing when a test never called start.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun startServer() {
        // Evaluated only for its side effect, so the stub server exists before each test adds
        // devices or logs in.
        server
    }

    /** The event bus is one per process: a home screen left open would still answer the next test's events. */
    @After
    fun closeHome() {
        controller?.close()
    }

    /**
     * Holds the lock on server.state while it takes an id and adds the device. getValue throws if
     * the serial number is not a factory device. mac is stored as androidUuid and stays null for
     * devices that are not Bluetooth.
     */
    private fun own(user: User, sn: String, name: String, mac: String? = null) = synchronized(server.state) {
        UserDevice(server.state.nextId(), user, server.state.factoryDevices.getValue(sn), name)
            .apply { androidUuid = mac }.also { server.state.userDevices.add(it) }
    }

    private fun start(): HomeFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        // single() fails if the activity holds no HomeFragment or more than one.
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /**
     * Looked up afresh on every use, so a rebuilt home view gives its new adapter rather than the
     * old one.
     */
    private val HomeFragment.list get() = requireView().findViewById<RecyclerView>(R.id.rv_device).adapter as UserDeviceAdapter

    private fun HomeFragment.view(id: Int): View = requireView().findViewById(id)

    /**
     * Calls the adapter's click listener directly, passing the RecyclerView as the clicked view.
     */
    private fun tap(home: HomeFragment, position: Int) =
        home.list.getOnItemClickListener()!!.onItemClick(home.list, home.view(R.id.rv_device), position)

    @Test
    fun startShowsHomeInfoAndUserTabsOffersTheUpdateAndBackTwiceExits() {
        start()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("设备", "资讯", "我的"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(3, activity.findViewById<ViewPager>(R.id.vp_main).adapter!!.count)
        // The first dialog to show after start is the offered update.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The first back press only warns; the second, sent right after, finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, null)
        assertFalse(activity.isFinishing)
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loggedOutHomeOffersTheLogin() {
        val home = start()
        assertEquals(View.VISIBLE, home.view(R.id.group_un_login).visibility)
        home.view(R.id.tv_login).performClick()
        // Compared by class name, without a reference to the login activity's class.
        assertEquals("com.melrirex.superApp.user.activity.LoginRegisterActivity", nextStartedActivity().component!!.className)
    }

    @Test
    fun loggedInHomeListsTheUsersDevicesWithTheTipAndReloads() {
        val user = loggedIn("13800000001")
        own(user, "W1000000000000001", "客厅按摩椅")
        val home = start()
        idleUntil { home.list.data.size == 1 }
        // The count shows the single device in parentheses.
        assertEquals("(1)", (home.view(R.id.tv_device_num) as TextView).text)
        idleUntil { (home.view(R.id.tv_home_tip) as TextView).text.isNotEmpty() }
        // Every owned serial number is saved followed by a semicolon.
        assertEquals("W1000000000000001;", com.melrirex.base.utils.SpUtil.get("all_my_sn", ""))

        // Adds a second device on the server only, so it appears only after a reload.
        own(user, "Q1000000000000001", "枕头")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(home.view(R.id.swipe_refresh_device)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // mListener is read by reflection and called as a pull would call it, with no touch
        // gesture, and the list then holds both devices.
        idleUntil { home.list.data.size == 2 }
        own(user, "B1000000000000001", "卧室按摩椅")
        // Posting on the event bus must reload the list as well, bringing in the third device.
        LiveEventBus.get("get_user_device", String::class.java).post("1")
        idleUntil { home.list.data.size == 3 }
    }

    @Test
    fun addDeviceOpensAllTypesAndScanAsksForTheCamera() {
        loggedIn("13800000002")
        val home = start()
        home.view(R.id.iv_add).performClick()
        assertEquals("com.melrirex.superApp.main.activity.DeviceAllActivity", nextStartedActivity().component!!.className)
        // Camera is granted first so the scan button goes straight to the scanner rather than to a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.view(R.id.iv_scan).performClick()
        assertEquals("com.melrirex.superihoco.wifinet.activity.ScanQrCodeActivity", nextStartedActivity().component!!.className)
    }

    @Test
    fun onlineWifiDeviceOpensItsPageAndAnOfflineOneOffersPairing() {
        val user = loggedIn("13800000003")
        own(user, "W1000000000000001", "在线")
        own(user, "W1000000000000002", "离线")
        val home = start()
        idleUntil { home.list.data.size == 2 }
        tap(home, 0)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val url = nextStartedActivity().getStringExtra("url")!!
        // The url must start with the user's id, the device's type code and its serial number; the
        // url is also the failure message.
        assertTrue(url, url.startsWith("${server.url}/h5/device.html?userid=${user.id}&typecode=MC-W1&sn=W1000000000000001"))

        tap(home, 1)
        // The second device is offline, so the tap shows a reconnection dialog instead of opening
        // a page.
        idleUntil { ShadowDialog.getLatestDialog() is ReconnectionDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(com.melrirex.supper.basecommon.R.id.tv_reconnection).performClick()
        val pairing = nextStartedActivity()
        assertEquals("com.melrirex.superihoco.wifinet.activity.WifiNetActivity", pairing.component!!.className)
        // Reconnecting opens Wi-Fi pairing with the rules of its type, MC-W1.
        assertEquals("MC-W1-AP", pairing.getStringExtra("wifiRules"))
        // Only the last tap's device answers: the first device's page is not opened again.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun offlineQrDeviceOnlyToastsAndItsQrCodeComesFromTheServer() {
        val user = loggedIn("13800000004")
        own(user, "Q1000000000000002", "枕头")
        val home = start()
        idleUntil { home.list.data.size == 1 }
        tap(home, 0)
        // An offline QR-code device gets only the device_offline toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.device_offline) }

        // The row's own QR-code icon asks the server for the code and shows it in a QrcodeDialog.
        home.list.getViewByPosition(0, R.id.iv_qrcode)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog() is QrcodeDialog }
    }

    @Test
    fun onlineQrDeviceOpensItsPageOncePerTap() {
        val user = loggedIn("13800000008")
        own(user, "Q1000000000000001", "枕头")
        val home = start()
        idleUntil { home.list.data.size == 1 }
        // Each of two taps must start exactly one page; the null check proves no extra start is
        // queued behind it.
        repeat(2) {
            tap(home, 0)
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            assertTrue(nextStartedActivity().getStringExtra("url")!!.contains("sn=Q1000000000000001"))
            assertEquals(null, shadowOf(app).nextStartedActivity)
        }
    }

    /**
     * Grants the permissions a Bluetooth connection may check and turns the shadow adapter on.
     */
    private fun bluetoothOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /**
     * Bluetooth is turned on and the chair powered before the device is owned and the screen
     * started, so the chair can be reached when tapped. before runs after the list has loaded and
     * just ahead of the tap.
     */
    private fun bluetoothHome(user: User, chair: MassageChair, before: () -> Unit = {}): HomeFragment {
        bluetoothOn()
        chair.powerOn()
        own(user, "B1000000000000001", "按摩椅", chair.mac)
        val home = start()
        idleUntil { home.list.data.size == 1 }
        before()
        tap(home, 0)
        advance(1000)
        return home
    }

    @Test
    fun bluetoothDeviceConnectsReadsItsSerialNumberAndOpensItsPage() {
        val user = loggedIn("13800000005")
        // A B1 chair whose serial matches the owned B1 device.
        val chair = MassageChair("11:22:33:44:55:01", "MC-B1 chair", "B1000000000000001")
        bluetoothHome(user, chair)
        // Gives the connection and the serial-number exchange time to finish.
        advance(5000)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val url = nextStartedActivity().getStringExtra("url")!!
        assertTrue(url, url.contains("typecode=MC-B1&sn=B1000000000000001"))
        // The serial-number poll stopped with the answer.
        advance(10000)
        // Counting that exact command shows it was received once, even after ten more seconds.
        assertEquals(listOf("7BA60021"), chair.received.filter { it == "7BA60021" })
    }

    @Test
    fun afterTheHomeViewIsRebuiltABluetoothDeviceOpensOnePage() {
        val user = loggedIn("13800000010")
        val chair = MassageChair("11:22:33:44:55:06", "MC-B1 chair", "B1000000000000001")
        bluetoothHome(user, chair) {
            // The user tab takes the home page's view away; coming back builds it again.
            val pager = activity.findViewById<ViewPager>(R.id.vp_main)
            // Moves to the user tab and back without animation, with 100 ms in between for the
            // pager to drop and rebuild the home view.
            pager.setCurrentItem(2, false)
            advance(100)
            pager.setCurrentItem(0, false)
            advance(100)
        }
        advance(5000)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(nextStartedActivity().getStringExtra("url")!!.contains("sn=B1000000000000001"))
        advance(2000)
        // Two more seconds pass with no second start, so the old view's listener opened nothing.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun bluetoothDeviceOfAnotherTypeIsRefusedAndDisconnected() {
        val user = loggedIn("13800000006")
        // The chair answers with a Q1 serial although the owned device is a B1, so the type check
        // fails.
        val chair = MassageChair("11:22:33:44:55:02", "MP-Q1 pillow", "Q1000000000000001")
        bluetoothHome(user, chair)
        advance(5000)
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.type_code_error) }
        advance(500)
        // Half a second after the toast, the connection is dropped and no Bluetooth device is
        // kept.
        assertEquals(null, DataManager.getInstance().bleDevice)
    }

    @Test
    fun aFailedConnectionOffersToReconnectTheDeviceThatFailed() {
        val user = loggedIn("13800000009")
        bluetoothOn()
        own(user, "B1000000000000001", "一号", "11:22:33:44:55:11")
        own(user, "B1000000000000002", "二号", "11:22:33:44:55:12")
        val home = start()
        idleUntil { home.list.data.size == 2 }
        fun failed(position: Int): ReconnectionBleDialog {
            tap(home, position)
            advance(11000) // the connection's 10 s limit
            return ShadowDialog.getShownDialogs().filterIsInstance<ReconnectionBleDialog>().last().also { assertTrue(it.isShowing) }
        }
        // The first failed device's dialog is dismissed with cancel, so that device is not
        // retried.
        failed(0).findViewById<View>(com.melrirex.supper.basecommon.R.id.tv_cancel).performClick()
        // Only the second device's dialog asks to reconnect, and the retry must go to that device,
        // not to the first.
        failed(1).findViewById<View>(com.melrirex.supper.basecommon.R.id.tv_reconnection).performClick()
        advance(1000)
        // Counts the GATT connections each device's shadow has seen, looked up by the stored mac:
        // one attempt for the first device, two for the second.
        val connections = home.list.data.map { shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it.androidUuid)).bluetoothGatts.size }
        assertEquals(listOf(1, 2), connections)
    }

    /** A finger's tap on the check box of a row. */
    private fun tapBox(home: HomeFragment, position: Int) {
        // Row children match positions here because both rows are on screen.
        val box = (home.view(R.id.rv_device) as RecyclerView).getChildAt(position).findViewById<View>(R.id.cb_item)
        // Sends a real down and up at (1, 1) inside the box rather than calling performClick.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { box.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        advance(100)
    }

    @Test
    fun editModeRenamesOneDeviceAndDeletesTheChosenOnes() {
        val user = loggedIn("13800000007")
        own(user, "W1000000000000001", "旧名字")
        own(user, "W1000000000000002", "第二台")
        val home = start()
        idleUntil { (home.view(R.id.rv_device) as RecyclerView).childCount == 2 }
        // A long press on row 0 enters edit mode with that row already chosen, showing the top bar
        // and hiding the tabs.
        home.list.getOnItemLongClickListener()!!.onItemLongClick(home.list, home.view(R.id.rv_device), 0)
        advance(100)
        assertEquals(View.VISIBLE, home.view(R.id.group_top).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_layout).visibility)
        assertTrue(home.view(R.id.tv_rename).isEnabled)
        tapBox(home, 1)
        // Two rows are chosen now, so rename is disabled.
        assertFalse(home.view(R.id.tv_rename).isEnabled)
        tapBox(home, 0)
        // Tapping row 0 again unchooses it, leaving only row 1, so rename is enabled and applies
        // to row 1.
        assertTrue(home.view(R.id.tv_rename).isEnabled)
        // The server's copy of row 1 is found before the rename so its name can be checked
        // afterwards.
        val device = server.state.userDevices.single { it.owner == user && it.device.sn == home.list.data[1].sn }
        home.view(R.id.tv_rename).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_device_name).setText("新名字")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { home.list.data.any { it.name == "新名字" } }
        assertEquals("新名字", device.name)
        // Confirming the rename leaves edit mode.
        assertEquals(View.GONE, home.view(R.id.group_top).visibility)

        home.list.getOnItemLongClickListener()!!.onItemLongClick(home.list, home.view(R.id.rv_device), 0)
        advance(100)
        // Row 0 is chosen by the long press and row 1 by this tap, so the delete covers both.
        tapBox(home, 1)
        home.view(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.melrirex.supper.basecommon.R.id.tv_update).performClick()
        idleUntil { home.list.data.isEmpty() }
        assertTrue(server.state.userDevices.none { it.owner == user })
        // With no devices left, neither the server nor the home screen lists any, and the
        // no-device group shows.
        assertEquals(View.VISIBLE, home.view(R.id.group_no_device).visibility)
    }
}
