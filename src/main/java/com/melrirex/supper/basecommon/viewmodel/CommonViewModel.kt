/*
 * Holds shared location and region state for screens, plus an app update check. Region codes come
 * from a locally cached list, fetched from the server through `getRegin` only when that cache is
 * empty. `requestSingleFreshLocation` asks the Tencent SDK for a single location fix. If the fix
 * names a city, the code is looked up with `getCityCode`. Otherwise the coordinates go to
 * `getAddressByLatLang`, which fills the same name fields and LiveData from a reverse geocode.
 * Both paths write the same plain fields, so whichever result arrives last wins.
 */
package com.melrirex.supper.basecommon.viewmodel

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.supper.basecommon.CommonApiService
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import com.melrirex.supper.basecommon.util.TencentMapUtils
import com.melrirex.supper.basecommon.util.getCityList
import com.melrirex.supper.basecommon.util.setCityList
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.httpresponse.Poi
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.`object`.result.SearchResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import java.util.UUID

class CommonViewModel : BaseViewModel() {

    val updateBean = SingleLiveEvent<UpdateResponseBean>()
    private val updateService = RetrofitManager.INSTANCE.createService(CommonApiService::class.java)


    /**
     * `cityCode` and `cityCodeLocation` get the same value on every location path shown here.
     */
    var cityCode = MutableLiveData<String>()
    var provinceName = ""
    var cityName = ""
    var districtName = ""
    var poiList = MutableLiveData<List<Poi>>()

    //关键字搜索
    var searchList = MutableLiveData<List<SearchResultObject.SearchResultData>>()

    var cityCodeLocation = MutableLiveData<String>()
    var longitude = ""
    var latitude = ""

    /**
     * Both codes start as an empty string, so observers see "" rather than null before any
     * location result.
     */
    init {
        cityCode.value = ""
        cityCodeLocation.value = ""
    }

    /**
     * Holds the last reverse geocode result that was cast successfully; it is never cleared by a
     * later failure.
     */
    var mGeo2AddressResultObject: MutableLiveData<Geo2AddressResultObject?> = MutableLiveData()


    //Update
    fun checkUpdate(bean: UpdateRequestBean) {
        launch {
            updateBean.value = dataConvert(updateService.checkUpdate(bean))
        }
    }


    /**
     * Returns the cached list when it has entries; otherwise it fetches from the server. An empty
     * server reply is not cached, so the next call fetches again.
     */
    suspend fun getRegin(): List<GetReginResponse> {
        val cityList = getCityList()
        if(cityList.size>0){
            return cityList
        }
        val result = updateService.getRegin()
        val list: List<GetReginResponse> = dataConvert(result)
        if (list.isNotEmpty()) {
            setCityList(list)
        }
        return list
    }

    /**
     * Does an exact name match on top-level entries and their direct children only, and returns
     * the first hit. A province name yields that entry's code, and a city listed under it yields
     * the child's code. No match, including deeper levels, yields "".
     */
    suspend fun getCityCode(city: String): String {
        val list = getRegin()
        list.forEach {
            if (null != it.name && it.name == city) {
                return it.code
            }
            it.children?.forEach { child ->
                if (null != child.name && child.name == city) {
                    return child.code
                }
            }
        }
        return ""

    }
    fun requestSingleFreshLocation(context: Context){
        // A new random device ID is set on every call, before the single fix is requested.
        // Callbacks are delivered on the main looper passed below.
        TencentLocationManager.getInstance(context).setDeviceID(context,UUID.randomUUID().toString())
        TencentLocationManager.getInstance(context).requestSingleFreshLocation(null, object :
            TencentLocationListener {
            override fun onLocationChanged(p0: TencentLocation?, p1: Int, p2: String?) {
                launch {
                    LogUtils.e("onLocationChanged   p0:${p0}  p1:${p1}  p2:${p2}")
                    // Without a location, all names and both codes are reset to empty.
                    if (p0 == null) {
                        provinceName = ""
                        cityName = ""
                        districtName = ""
                        cityCode.value = ""
                        cityCodeLocation.value = ""
                        return@launch
                    }
                    // Coordinates are stored as text even when the city is missing.
                    longitude = p0.longitude.toString()
                    latitude = p0.latitude.toString()
                    // When the fix has no city, the names keep their old values until the
                    // asynchronous reverse geocode returns.
                    if (p0.city == null) {
                        val lat =
                            LatLng()
                        lat.latitude = p0.latitude
                        lat.longitude = p0.longitude
                        getAddressByLatLang(context,lat)
                        return@launch
                    }
                    provinceName = p0.province
                    cityName = p0.city
                    districtName = p0.district
                    // `getCityCode` suspends, so these assignments wait for the region list to
                    // load.
                    cityCode.value = getCityCode(p0.city)
                    cityCodeLocation.value = getCityCode(p0.city)
                }

            }
            override fun onStatusUpdate(p0: String?, status: Int, p2: String?) {
                LogUtils.e("onStatusUpdate p0:${p0}  p1:${status}  p2:${p2}")
            }
        }, Looper.getMainLooper())
    }

    /**
     * Requests nearby POIs within a 2000-metre radius along with the address; `poiList` is filled
     * from them.
     */
    fun getAddressByLatLang(context: Context?,lat: LatLng) {
        val params =
            Geo2AddressParam(
                lat
            )
                .getPoi(true)
                .setPoiOptions(
                    Geo2AddressParam.PoiOptions().setRadius(2000).setPolicy(1)
                )
        val tencentSearch = TencentSearch(context)
        tencentSearch.geo2address(params, object : HttpResponseListener<BaseObject> {
            // Failures are only logged, so every field and LiveData keeps its previous value.
            override fun onFailure(p0: Int, errorMsg: String?, p2: Throwable?) {
                LogUtils.e("test", "error code:$p0, msg:$errorMsg")
            }

            override fun onSuccess(arg0: Int, arg1: BaseObject?) {
                launch {
                    if (arg1 == null) {
                        return@launch
                    }
                    try {
                        // A wrong result type or a missing nested field throws and is caught here.
                        // Any assignments made before the throw stay in place, so the fields can
                        // be partly updated.
                        val addressObject = arg1 as Geo2AddressResultObject
                        mGeo2AddressResultObject.value = addressObject
                        provinceName = addressObject.result.ad_info.province
                        cityName = addressObject.result.ad_info.city
                        districtName = addressObject.result.ad_info.district

                        poiList.value = addressObject.result.pois
                        // The city code comes straight from the geocode result and is not looked
                        // up in the region list.
                        cityCode.value = addressObject.result.ad_info.city_code
                        cityCodeLocation.value = addressObject.result.ad_info.city_code

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            }
        })

    }

    /**
     * Builds the query via `TencentMapUtils` around the given coordinates. A successful result
     * replaces `searchList` entirely, while failures and null results leave it unchanged.
     */
    fun search(context:Context?,keyword: String, latitude: Double, longitude: Double) {
        val params = TencentMapUtils.createSearchParam(keyword, latitude, longitude)
        val tencentSearch = TencentSearch(context)
        tencentSearch.search(params, object : HttpResponseListener<BaseObject> {

            override fun onFailure(p0: Int, errorMsg: String?, p2: Throwable?) {
                LogUtils.e("test", "error code:" + p0 + ", msg:" + errorMsg)
            }

            override fun onSuccess(arg0: Int, arg1: BaseObject?) {
                launch {
                    if (arg1 == null) {
                        return@launch
                    }
                    try {
                        val searchObject = arg1 as SearchResultObject
                        searchList.value = searchObject.data
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        });
    }

}
