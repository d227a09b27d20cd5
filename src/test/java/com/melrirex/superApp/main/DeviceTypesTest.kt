/*
 * Robolectric tests of the device-type screens, each waiting with idleUntil for data from the stub
 * server. On the all-types list, a row tap stores the type code and starts the pairing screen that
 * matches the type's net method. On the category screen, a category tap turns the pager to that
 * category's page of types. A TypeListDetailFragment keeps its category when the system recreates
 * it. The search screen lists matching types while online and shows its no-network group when no
 * network is active.
 */
package com.melrirex.superApp.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.idleUntil
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.server
import com.melrirex.superApp.main.activity.DeviceAllActivity
import com.melrirex.superApp.main.activity.DeviceTypeActivity
import com.melrirex.superApp.main.activity.SearchDeviceActivity
import com.melrirex.superApp.main.adapter.CategoryAdapter
import com.melrirex.superApp.main.adapter.DetailAdapter
import com.melrirex.superApp.main.adapter.SearchDeviceAdapter
import com.melrirex.superApp.main.fragment.TypeListDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceTypesTest {

    @Test
    fun eachTypeOpensThePairingOfItsNetMethodWithItsExtras() {
        // Evaluated only for its side effect, so the stub server exists before the activity loads.
        server
        loggedIn("13800000011")
        // Grants the permissions and turns on Bluetooth and GPS so that each tap reaches the
        // pairing screen rather than stopping at a permission or settings prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Robolectric.buildActivity(DeviceAllActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.vp_device_list)
        val list = rows.adapter as DetailAdapter
        // Waits for both the data and the laid-out rows, because the clicks below need real child
        // views.
        idleUntil { list.data.size == 4 && rows.childCount == 4 }

        // Maps each net method to a pair of the started activity's simple name and its wifiRules
        // extra; toMap keys by net method, so two types sharing one method would collapse into one
        // entry.
        val opened = list.data.indices.map { position ->
            rows.getChildAt(position).performClick()
            val intent = nextStartedActivity()
            // The tapped row's type code must already be saved under "typeCode" by the time the
            // pairing screen starts.
            assertEquals(list.data[position].typeCode, SpUtil.get("typeCode", ""))
            list.data[position].netMethod to (intent.component!!.className.substringAfterLast('.') to intent.getStringExtra("wifiRules"))
        }.toMap()
        // wifi and espbluetooth both go to WifiNetActivity, but only wifi carries rules
        // ("MC-W1-AP").
        assertEquals(mapOf(
            "wifi" to ("WifiNetActivity" to "MC-W1-AP"),
            "espbluetooth" to ("WifiNetActivity" to null),
            "bluetooth" to ("BleScanActivity" to null),
            "qrcode" to ("QrCodeConnectActivity" to null)
        ), opened)
    }

    @Test
    fun typesByCategoryShowOnePageEachCategory() {
        server
        val activity = Robolectric.buildActivity(DeviceTypeActivity::class.java).setup().get()
        val categories = activity.findViewById<RecyclerView>(R.id.rlv_type).adapter as CategoryAdapter
        val pager = activity.findViewById<ViewPager>(R.id.vp_device)
        idleUntil { categories.data.size == 2 }
        // Calls the child-click listener directly with position 1, the second category, which must
        // move the pager to page 1.
        categories.getOnItemChildClickListener()!!.onItemChildClick(categories, View(activity), 1)
        assertEquals(1, pager.currentItem)
        // last() picks the most recently added page, which is the second category's, since the
        // pager may also still hold the first page.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TypeListDetailFragment>().last()
        val types = page.requireView().findViewById<RecyclerView>(R.id.rlv_type_list).adapter as DetailAdapter
        idleUntil { types.data.isNotEmpty() }
        assertEquals(listOf("MP-Q1"), types.data.map { it.typeCode })
    }

    @Test
    fun aPageRecreatedByTheSystemKeepsItsCategory() {
        server
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Created with its category id and title through the constructor, and tagged so it can be
        // found again after recreation.
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TypeListDetailFragment(2, "按摩器"), "page").commitNow()
        // Local functions look the fragment up each time, because recreate replaces both the
        // fragment and its views.
        fun page() = host.get().supportFragmentManager.findFragmentByTag("page")!!.requireView()
        fun types() = page().findViewById<RecyclerView>(R.id.rlv_type_list).adapter as DetailAdapter
        idleUntil { types().data.isNotEmpty() }
        // The restored fragment is built by the framework without those constructor arguments, so
        // its title and list can only come from saved state.
        host.recreate()
        assertEquals("按摩器", page().findViewById<TextView>(R.id.tv_title).text.toString())
        idleUntil { types().data.isNotEmpty() }
        assertEquals(listOf("MP-Q1"), types().data.map { it.typeCode })
    }

    @Test
    fun searchListsMatchingTypesAndShowsTheNoNetGroupOffline() {
        server
        val activity = Robolectric.buildActivity(SearchDeviceActivity::class.java).setup().get()
        val search = activity.findViewById<SearchView>(R.id.sv_device)
        val adapter = activity.findViewById<RecyclerView>(R.id.rlv_search_device).adapter as SearchDeviceAdapter
        // false means the query is not submitted; the text change alone must start the search.
        search.setQuery("E1", false)
        idleUntil { adapter.data.isNotEmpty() }
        assertEquals(listOf("MC-E1"), adapter.data.map { it.typeCode })

        // With no active network, the screen counts as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        search.setQuery("B1", false)
        // Checked without waiting, so the no-network group must appear synchronously as the query
        // changes.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_no_net).visibility)
    }
}
