/*
 * Robolectric tests of the scenes module against the stub server. They cover the tab's login gate
 * and its entries, the location map, and the shop list by city and distance. They also cover the
 * paged health articles, device sharing, and firmware upgrades. Each test reads server first so
 * the stub runs. It then seeds the stub's users, owned devices, shares and tasks, taking the
 * state's lock where the helpers do, since the server answers on other threads. shareUserList and
 * firmwareList open the screens that several tests build on.
 */
package com.melrirex.scenes

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.bean.LoadState
import com.melrirex.toast
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.idleUntil
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.scenes.activity.DeviceShareActivity
import com.melrirex.scenes.activity.DeviceShareManagerActivity
import com.melrirex.scenes.activity.DeviceShareUserListActivity
import com.melrirex.scenes.activity.DeviceUpdateDescActivity
import com.melrirex.scenes.activity.DeviceUpdateListActivity
import com.melrirex.scenes.activity.HealthyKnowledgeListActivity
import com.melrirex.scenes.activity.LocationMapActivity
import com.melrirex.scenes.activity.ShopListActivity
import com.melrirex.scenes.adapter.DeviceShareListAdapter
import com.melrirex.scenes.adapter.DeviceShareUserListAdapter
import com.melrirex.scenes.adapter.DeviceUpdateListAdapter
import com.melrirex.scenes.adapter.HealthListAdapter
import com.melrirex.scenes.adapter.LocationShopListAdapter
import com.melrirex.scenes.adapter.ShopListAdapter
import com.melrirex.scenes.dialog.DeviceupdateDialog
import com.melrirex.server
import com.melrirex.superihoco.info.activity.InfoDetailActivity
import com.melrirex.supper.basecommon.widget.CityPickDialog
import com.melrirex.waitFor
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.FactoryDevice
import stubserver.Share
import stubserver.User
import stubserver.UserDevice
import stubserver.scenesShop

@RunWith(RobolectricTestRunner::class)
class ScenesTest {

    /**
     * Feeds the shadowed LocationManager a GPS fix stamped with the current time.
     */
    private fun fix(latitude: Double, longitude: Double) {
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    /**
     * Any user with this phone is removed under the state's lock and a new one is added, so each
     * test starts from a fresh account.
     */
    private fun user(phone: String): User = server.state.run {
        user(phone)?.let { synchronized(this) { users.remove(it) } }
        addUser(phone, "secret123")
    }

    /**
     * Gives the owner a device from the server's factory list; getValue throws if the serial is
     * not there.
     */
    private fun ownDevice(owner: User, sn: String, name: String): UserDevice =
        UserDevice(server.state.nextId(), owner, server.state.factoryDevices.getValue(sn), name).also {
            synchronized(server.state) { server.state.userDevices.add(it) }
        }

    /**
     * Unchecked cast: the caller names the adapter type and must name it correctly.
     */
    private fun <T> adapterOf(activity: AppCompatActivity, id: Int): T = activity.findViewById<RecyclerView>(id).adapter as T

    /**
     * Calls the row listener directly with a detached view, so no laid-out row is needed.
     */
    private fun tapRow(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, position: Int) =
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(app), position)

    private fun text(activity: AppCompatActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun scenesTabSendsALoggedOutUserToLoginAndOpensEachEntry() {
        // With no token, the tab must toast and send the tap to login.
        SpUtil.remove("user_token")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The fragment comes from its ARouter route and is hosted in a plain AppCompatActivity.
        val fragment = ARouter.getInstance().build("/scenes/fragment/main").navigation() as Fragment
        // commitNow runs the transaction at once, so the fragment's view exists before the taps.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fun tap(id: Int) = fragment.requireView().findViewById<View>(id).performClick()
        tap(R.id.deviceShareLL)
        assertEquals(app.getString(R.string.no_login_yet), ShadowToast.getTextOfLatestToast())
        assertTrue(nextStartedActivity().component!!.className.endsWith(".LoginRegisterActivity"))

        loggedIn("13900005000")
        // Each entry is tapped in turn and its started intent consumed, giving the opened class
        // names in order.
        val opened = listOf(R.id.deviceShareLL, R.id.shopLL, R.id.healthLL).map { tap(it); nextStartedActivity().component!!.className }
        assertEquals(listOf(DeviceShareManagerActivity::class.java.name, ShopListActivity::class.java.name,
            HealthyKnowledgeListActivity::class.java.name), opened)
    }

    @Test
    fun locationMapCentresOnTheFixFollowsTheCameraSearchesAndReturnsThePick() {
        server
        // This is the fix the map should centre on; the city and places asserted below are what
        // the stub answers for it.
        fix(22.5200, 113.9480)
        val activity = Robolectric.buildActivity(LocationMapActivity::class.java).setup().get()
        val adapter = adapterOf<LocationShopListAdapter>(activity, R.id.shopListRv)
        idleUntil { adapter.data.isNotEmpty() }
        assertEquals("深圳市", text(activity, R.id.cityNameTv))
        // The camera target must equal the fix exactly.
        assertEquals(22.52 to 113.948, activity.tencentMap!!.cameraPosition.target.let { it.latitude to it.longitude })
        assertEquals(listOf("深圳湾公园", "海岸城购物中心", "深圳大学"), adapter.data.map { it.name })

        // Moving the camera to another spot must change both the city label and the list to that
        // spot's places.
        activity.tencentMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(23.1064, 113.3245), 16f, 0f, 0f)))
        idleUntil { text(activity, R.id.cityNameTv) == "广州市" }
        assertEquals(listOf("广州塔"), adapter.data.map { it.name })

        val search = activity.findViewById<EditText>(R.id.et_search)
        // A search text replaces the list with its matches; clearing it brings back the places
        // near the camera.
        search.setText("中心")
        idleUntil { adapter.data.map { it.name } == listOf("海岸城购物中心", "市民中心") }
        search.setText("")
        idleUntil { adapter.data.map { it.name } == listOf("广州塔") }

        // The tapped row becomes selected. tv_right must then return it with result code 2001 and
        // its province, city, district and address as extras.
        tapRow(adapter, 0)
        assertTrue(adapter.data[0].isSelect)
        activity.findViewById<View>(R.id.tv_right).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(2001, shadowOf(activity).resultCode)
        assertEquals(listOf("广东省", "广州市", "海珠区", "广东省广州市海珠区阅江西路222号广州塔"),
            listOf("province", "city", "district", "address").map { result.getStringExtra(it) })
    }

    @Test
    fun shopsOfTheLocatedCityComeByDistanceAnotherCityCanBePickedAndAShopNavigated() {
        server
        SpUtil.remove("CITY_DATA")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        fix(22.5200, 113.9480)
        val activity = Robolectric.buildActivity(ShopListActivity::class.java).setup().get()
        val adapter = adapterOf<ShopListAdapter>(activity, R.id.shopListRv)
        // The list is ordered by distance from the fix, and the shop without a distance comes last
        // with null.
        idleUntil { text(activity, R.id.dingweiCityTv) == "深圳市" && adapter.data.size == 3 }
        assertEquals(listOf("深圳南山服务中心" to "距离您2.3km", "深圳福田服务中心" to "距离您10.7km", "深圳宝安服务点" to null),
            adapter.data.map { it.name to it.distance })

        activity.findViewById<View>(R.id.chooseCityLL).performClick()
        val picker = ShadowDialog.getLatestDialog() as CityPickDialog
        // setCity sets the province and city in the dialog, and confirm must reload the list for
        // the picked city.
        picker.setCity("北京市", "北京市").findViewById<View>(R.id.tv_confirm).performClick()
        // The names are compared as a set, since the order of these shops is not asserted.
        idleUntil { adapter.data.map { it.name }.toSet() == setOf("北京朝阳服务中心", "北京海淀服务点") }
        assertEquals("北京市" to "北京市", text(activity, R.id.provinceTv) to text(activity, R.id.cityTv))

        // The first row's child click opens a chooser. tv_tengxun must start the map app's package
        // with that shop's coordinates as tocoord.
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, View(app), 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tengxun).performClick()
        val navigation = nextStartedActivity()
        assertEquals("com.tencent.map", navigation.`package`)
        assertTrue(navigation.dataString!!.contains("tocoord=${adapter.data[0].latitude},${adapter.data[0].longitude}"))
    }

    @Test
    fun healthKnowledgePagesAndOpensAnArticleInTheInfoDetail() {
        server
        val activity = Robolectric.buildActivity(HealthyKnowledgeListActivity::class.java).setup().get()
        val adapter = adapterOf<HealthListAdapter>(activity, R.id.healthRv)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.healthSrf)
        // The clock runs on around each load so that the work posted for later fires.
        advance(1000)
        idleUntil { adapter.data.size == 10 }
        advance(1000)
        refresh.autoLoadMore()
        advance(1000)
        idleUntil { adapter.data.size == 20 }
        advance(1000)
        refresh.autoLoadMore()
        advance(1000)
        // Loads come in pages of 10, so the count goes 10, then 20, then 22 on the last page, with
        // ids 501 to 522.
        idleUntil { adapter.data.size == 22 }
        assertEquals((501..522).toList(), adapter.data.map { it.id })
        // After the short last page, autoLoadMore must return false.
        assertFalse(refresh.autoLoadMore())

        tapRow(adapter, 1)
        val detail = nextStartedActivity()
        // Row 1 is article 502, which must reach InfoDetailActivity as the id extra.
        assertEquals(InfoDetailActivity::class.java.name to 502, detail.component!!.className to detail.getIntExtra("id", 0))
        val screen = Robolectric.buildActivity(InfoDetailActivity::class.java, detail).setup().get()
        idleUntil { text(screen, com.melrirex.superihoco.info.R.id.tv_info_title) == adapter.data[1].title }
    }

    @Test
    fun withoutAFixTheShopsOfAPickedCityKeepTheServersOrder() {
        server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(ShopListActivity::class.java).setup().get()
        val adapter = adapterOf<ShopListAdapter>(activity, R.id.shopListRv)
        // With no fix, the clock runs on 31 s before the reload progress bar is expected to be
        // hidden.
        advance(31_000)
        idleUntil { activity.findViewById<View>(R.id.reloadPb).visibility == View.GONE }
        activity.findViewById<View>(R.id.chooseCityLL).performClick()
        (ShadowDialog.getLatestDialog() as CityPickDialog).setCity("广东省", "广州市").findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { adapter.data.size == 2 }
        // Without a fix there is no distance, so the shops keep the server's order.
        assertEquals(listOf("广州天河服务中心", "广州海珠服务点"), adapter.data.map { it.name })
    }

    @Test
    fun aFailedLoadEndsTheRefreshOfEachScenesList() {
        server
        loggedIn("13900005071")
        // The stub's scenes endpoints go offline for every screen below; finally puts them back so
        // later tests are unaffected.
        server.scenesShop.offline = true
        try {
            listOf(HealthyKnowledgeListActivity::class.java to R.id.healthSrf, DeviceShareManagerActivity::class.java to R.id.deviceShareSrf,
                DeviceUpdateListActivity::class.java to R.id.deviceupdateSrf, ShopListActivity::class.java to R.id.shopListSrf).forEach { (screen, id) ->
                val activity = Robolectric.buildActivity(screen).setup().get() as BaseViewModelActivity<*>
                // Each list is refreshed by hand; its load must end in Fail and the refresh must
                // go back to None.
                val refresh = activity.findViewById<SmartRefreshLayout>(id).apply { autoRefresh() }
                waitFor { activity.viewModel.loadState.value is LoadState.Fail }
                waitFor { refresh.state == RefreshState.None }
            }
        } finally {
            server.scenesShop.offline = false
        }
    }

    /** The owner's share manager, loaded, with the user list of its first device opened from it. */
    private fun shareUserList(owner: User): DeviceShareUserListActivity {
        // The logged-in owner's manager must list two devices; tapping row 0 opens that device's
        // user list.
        val manager = Robolectric.buildActivity(DeviceShareManagerActivity::class.java).setup().get()
        val devices = adapterOf<DeviceShareListAdapter>(manager, R.id.deviceShareRv)
        advance(1000)
        idleUntil { devices.data.size == 2 }
        tapRow(devices, 0)
        return Robolectric.buildActivity(DeviceShareUserListActivity::class.java, nextStartedActivity()).setup().get()
    }

    @Test
    fun shareManagerListsTheOwnersDevicesWithTheirSharedUsers() {
        server
        val other = user("13900005012")
        val owner = loggedIn("13900005011")
        val chair = ownDevice(owner, "W1000000000000001", "客厅按摩椅")
        ownDevice(owner, "Q1000000000000001", "按摩枕")
        // The chair gets one share, so it must show sharedTotal 1 and the pillow 0.
        synchronized(server.state) { server.state.shares.add(Share(server.state.nextId(), chair, other)) }
        val activity = Robolectric.buildActivity(DeviceShareManagerActivity::class.java).setup().get()
        val adapter = adapterOf<DeviceShareListAdapter>(activity, R.id.deviceShareRv)
        advance(1000)
        idleUntil { adapter.data.size == 2 }
        assertEquals(listOf("客厅按摩椅" to 1, "按摩枕" to 0), adapter.data.map { it.userDeviceName to it.sharedTotal })
        tapRow(adapter, 0)
        val opened = nextStartedActivity()
        assertEquals(DeviceShareUserListActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun shareManagerShowsADeviceWhoseTypeHasNoImage() {
        server
        val owner = loggedIn("13900005061")
        // The factory device is built here with null as its third argument and is added only as a
        // user device. The row must still show its name.
        synchronized(server.state) { server.state.userDevices.add(UserDevice(server.state.nextId(), owner, FactoryDevice("X1000000000000001", "MC-X1", null, true), "旧款按摩椅")) }
        val activity = Robolectric.buildActivity(DeviceShareManagerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.deviceShareRv)
        // The test waits on the bound row view, so binding a row whose type has no image must
        // succeed.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.nameTv)?.text?.toString() == "旧款按摩椅" }
    }

    @Test
    fun shareUserListRestrictsAndAllowsASharedUser() {
        server
        val other = user("13900005022")
        val owner = loggedIn("13900005021")
        val chair = ownDevice(owner, "W1000000000000001", "客厅按摩椅")
        ownDevice(owner, "Q1000000000000001", "按摩枕")
        val share = Share(server.state.nextId(), chair, other).also { synchronized(server.state) { server.state.shares.add(it) } }
        val activity = shareUserList(owner)
        val adapter = adapterOf<DeviceShareUserListAdapter>(activity, R.id.deviceShareRv)
        assertEquals(listOf("13900005022" to 1), adapter.data.map { it.userMobile to it.deviceStatus })
        // The child click is sent with a view whose id is bt, the row's toggle.
        val bt = View(app).apply { id = R.id.bt }
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, bt, 0)
        // Each tap flips deviceStatus between 1 and 0, both in the list and in the server's share.
        idleUntil { adapter.data[0].deviceStatus == 0 }
        assertEquals(0, share.deviceStatus)
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, bt, 0)
        idleUntil { adapter.data[0].deviceStatus == 1 }
        assertEquals(1, share.deviceStatus)
    }

    @Test
    fun aDeviceIsSharedByPhoneFromTheUserList() {
        server
        user("13900005032")
        val owner = loggedIn("13900005031")
        val chair = ownDevice(owner, "W1000000000000001", "客厅按摩椅")
        ownDevice(owner, "Q1000000000000001", "按摩枕")
        // The title bar's right icon must open sharing for the first device, passing its serial as
        // sn.
        shareUserList(owner).getTitleBarRightIv().performClick()
        val opened = nextStartedActivity()
        assertEquals(DeviceShareActivity::class.java.name to "W1000000000000001", opened.component!!.className to opened.getStringExtra("sn"))
        val activity = Robolectric.buildActivity(DeviceShareActivity::class.java, opened).setup().get()
        val phone = activity.findViewById<EditText>(R.id.phoneEt)
        val share = activity.findViewById<View>(R.id.querySarebt)
        // With an empty phone, the tap only toasts input_phone_num.
        share.performClick()
        assertEquals(app.getString(R.string.input_phone_num), toast())
        // An unregistered phone gets the server's message as a toast, and the page stays open.
        phone.setText("13900005099")
        share.performClick()
        idleUntil { toast() == "该手机号未注册" }
        assertFalse(activity.isFinishing)
        // A registered phone must close the page and add a share for the chair on the server.
        phone.setText("13900005032")
        share.performClick()
        idleUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.share_success), toast())
        assertTrue(server.state.shares.any { it.userDevice == chair && it.user.mobile == "13900005032" })
    }

    /** The firmware list of a logged-in owner of an online and an offline chair and a pillow. */
    private fun firmwareList(phone: String): DeviceUpdateListAdapter {
        // The stub's firmware and tasks left by earlier tests are cleared first.
        server.scenesShop.firmware.clear()
        server.scenesShop.tasks.clear()
        val owner = loggedIn(phone)
        ownDevice(owner, "W1000000000000001", "客厅按摩椅")
        ownDevice(owner, "W1000000000000002", "卧室按摩椅")
        ownDevice(owner, "Q1000000000000001", "按摩枕")
        val activity = Robolectric.buildActivity(DeviceUpdateListActivity::class.java).setup().get()
        val adapter = adapterOf<DeviceUpdateListAdapter>(activity, R.id.deviceupdateRv)
        advance(1000)
        // There are three devices but two rows: only the two chairs are expected, not the pillow.
        idleUntil { adapter.data.size == 2 }
        return adapter
    }

    @Test
    fun firmwareListShowsTheDevicesThatNeedAnUpgradeAndOpensOne() {
        server
        val adapter = firmwareList("13900005041")
        assertEquals(listOf("客厅按摩椅", "卧室按摩椅"), adapter.data.map { it.deviceName })
        assertEquals("优化按摩手法，修复定时关机问题", adapter.data[0].centerResult.updateContent)
        tapRow(adapter, 1)
        val opened = nextStartedActivity()
        assertEquals(DeviceUpdateDescActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun anUpgradeBeginsAndRunsToTheEndThroughTheTaskStatusButNotOffline() {
        server
        val adapter = firmwareList("13900005051")
        // Row 1 is the offline chair, so starting its upgrade must only toast device_offline.
        tapRow(adapter, 1)
        val offline = Robolectric.buildActivity(DeviceUpdateDescActivity::class.java, nextStartedActivity()).setup().get()
        offline.findViewById<View>(R.id.startUpdateBt).performClick()
        assertEquals(app.getString(R.string.device_offline), toast())

        tapRow(adapter, 0)
        val activity = Robolectric.buildActivity(DeviceUpdateDescActivity::class.java, nextStartedActivity()).setup().get()
        assertEquals("优化按摩手法，修复定时关机问题", text(activity, R.id.updateContentTv))
        activity.findViewById<View>(R.id.startUpdateBt).performClick()
        // The DeviceupdateDialog shows once the upgrade has started.
        idleUntil { ShadowDialog.getLatestDialog() is DeviceupdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog asks for the task status every 10 s (the clock runs on here); the third answer tells of success.
        idleUntil(20_000) { advance(1000); activity.isFinishing }
        // When the upgrade succeeds, the dialog is gone and the page finishes.
        assertFalse(dialog.isShowing)
        assertEquals("升级成功", toast())
        // The server must have been asked three times, and the chair's version must now read 2.
        assertEquals(3 to 2, server.scenesShop.tasks.getValue("W1000000000000001").asked to server.scenesShop.version("W1000000000000001"))
    }
}
