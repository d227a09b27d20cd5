/*
 * Holds the selected province and city codes and loads the shop list and the region list.
 * selectCity and selectProvince resolve names to codes through the shared CommonViewModel inside
 * coroutines. They write provinceCode here and the city code and names on the shared model.
 * getShopList then reads both codes from those two places, so mCommonViewModel must be set before
 * any of these calls.
 */
package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.ShopApiService
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.supper.basecommon.CommonApiService
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import kotlinx.coroutines.yield

class ShopListViewModel : BaseViewModel() {
    var mCommonViewModel: CommonViewModel? = null
    var provinceCode = MutableLiveData<String>()
    val cityList = SingleLiveEvent<List<GetReginResponse>>()
    internal val mShopInfoList = MutableLiveData<List<GetShopInfoResponse>>()

    fun selectCity(province: String, city: String) {
        launch {
            mCommonViewModel?.run {
                // getCityCode resolves both province and city names; if the province lookup
                // returns null, !! throws and no code or name is changed.
                val provinceCode = this.getCityCode(province)
                provinceCode!!.let {
                    this@ShopListViewModel.provinceCode.value = it
                    this.provinceName = province
                    val cityCode = this.getCityCode(city)
                    // The city code is published even when the lookup returns null, because let
                    // runs on any value here.
                    cityCode.let {
                        this.cityName = city
                        this.cityCode.value = it
                    }
                }
            }
        }
    }

    fun selectProvince(province: String) {
        launch {
            mCommonViewModel?.run {
                val provinceCode = this.getCityCode(province)
                provinceCode!!.let {
                    this@ShopListViewModel.provinceCode.value = it
                    this.provinceName = province
                    // An empty city code and name mean no city is chosen, so a later getShopList
                    // sends an empty city code.
                    this.cityCode.value = ""
                    this.cityName = ""
                }
            }
        }
    }

    fun getShopList() {
        launch({
            loadState.value = LoadState.Loading("")
            // A pick sets the province code and then the city code, each starting a load: both read the codes once both are set.
            yield()
            // A missing province code falls back to an empty string, but the shared city code must
            // already hold a value, even an empty one, or !! throws before Success is set.
            mShopInfoList.value = RetrofitManager.INSTANCE.createService(ShopApiService::class.java)
                .getShopList("ihoco", provinceCode.value ?: "",mCommonViewModel?.cityCode?.value!!)
                .dataConvert()
            loadState.value = LoadState.Success("")
        }, {
        }, {
        })
    }

    fun getRegin() {
        launch {
            cityList.value = RetrofitManager.INSTANCE.createService(CommonApiService::class.java)
                .getRegin().dataConvert()
        }
    }
}
