/*
 * Checks CommonViewModel's region and location calls against the server. The suspend lookups run
 * under runBlocking, while the location path is started on the view model and awaited through its
 * LiveData values. The region names, city codes, place names and titles compared are those the
 * server returns for the fixed coordinates used here.
 */
package com.melrirex.supper

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.melrirex.app
import com.melrirex.idleUntil
import com.melrirex.server
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonViewModelTest {

    @Test
    fun regionsComeFromTheServerAndGiveCityCodes() {
        server
        val viewModel = CommonViewModel()
        val regions = runBlocking { viewModel.getRegin() }
        assertEquals(listOf("广东省", "北京市"), regions.map { it.name })
        // getCityCode answers for both a city name and a province name, while a district name gets
        // no code.
        assertEquals("440300", runBlocking { viewModel.getCityCode("深圳市") })
        assertEquals("440000", runBlocking { viewModel.getCityCode("广东省") })
        assertEquals("", runBlocking { viewModel.getCityCode("南山区") })
    }

    @Test
    fun aFixIsReverseGeocodedAndPlacesAreSearchedAroundIt() {
        server
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5200
            longitude = 113.9480
            time = System.currentTimeMillis()
        })
        val viewModel = CommonViewModel()
        // The simulated GPS fix feeds requestSingleFreshLocation. cityCode is awaited first, and
        // by then the province, city and district names, cityCodeLocation and the nearby place
        // list must be filled too.
        viewModel.requestSingleFreshLocation(app)
        idleUntil { viewModel.cityCode.value == "440300" }
        assertEquals(listOf("广东省", "深圳市", "南山区"), listOf(viewModel.provinceName, viewModel.cityName, viewModel.districtName))
        assertEquals("440300", viewModel.cityCodeLocation.value)
        assertEquals("深圳湾公园", viewModel.poiList.value!!.first().title)

        viewModel.search(app, "中心", viewModel.latitude.toDouble(), viewModel.longitude.toDouble())
        idleUntil { viewModel.searchList.value != null }
        assertEquals(listOf("海岸城购物中心", "市民中心"), viewModel.searchList.value!!.map { it.title })
    }
}
