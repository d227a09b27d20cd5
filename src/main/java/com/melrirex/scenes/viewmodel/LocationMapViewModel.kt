/*
 * Turns the shared CommonViewModel's POI or search results into unselected GetShopInfoResponse
 * rows, published through mShopInfoList. mCommonViewModel must be assigned before either loader
 * runs; if it is null or its list has no value, an empty list is still posted. getPoiList also
 * copies the province, city and district names from the shared model, while getPoiListWhenSearch
 * leaves them as they were.
 */
package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject

class LocationMapViewModel:BaseViewModel() {
    var mCommonViewModel: CommonViewModel? = null
    var mShopInfoList = MutableLiveData<MutableList<GetShopInfoResponse>>()
    var mGeo2AddressResultObject = MutableLiveData<Geo2AddressResultObject>()
    var province = ""
    var city = ""
    var district = ""
    var address = ""
    var title = ""
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    /**
     * Builds a new list on each call, so earlier rows are replaced rather than extended, and row
     * order follows poiList.
     */
    fun getPoiList() {
        var lists: MutableList<GetShopInfoResponse> = arrayListOf()
        mCommonViewModel?.poiList?.value?.run {
            for (i in this.indices) {
                var shopInfo = GetShopInfoResponse()
                shopInfo.name = this[i].title
                shopInfo.addr = this[i].address
                // Coordinates are kept as text via Double.toString, so a latitude of 31.23 is
                // stored as "31.23".
                shopInfo.latitude = this[i].latLng.latitude.toString()
                shopInfo.longitude = this[i].latLng.longitude.toString()
                shopInfo.select = false
                lists.add(shopInfo)
            }
        }
        // LiveData.value setter, so this has to run on the main thread.
        mShopInfoList.value = lists
        // Calling toString on a null name, or with no shared view model, gives the text "null"
        // rather than an empty string.
        province = mCommonViewModel?.provinceName.toString()
        city = mCommonViewModel?.cityName.toString()
        district = mCommonViewModel?.districtName.toString()
    }
    fun getPoiListWhenSearch() {
        var lists: MutableList<GetShopInfoResponse> = arrayListOf()
        mCommonViewModel?.searchList?.value?.run {
            for (i in this.indices) {
                var shopInfo = GetShopInfoResponse()
                shopInfo.name = this[i].title
                shopInfo.addr = this[i].address
                shopInfo.latitude = this[i].latLng.latitude.toString()
                shopInfo.longitude = this[i].latLng.longitude.toString()
                shopInfo.select = false
                lists.add(shopInfo)
            }
        }
        mShopInfoList.value = lists
    }
}
