/*
 * Queries devices by name through MainApiService and publishes the response's data field on
 * searchBeans for observers.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceListDetailBean

class DeviceSearchViewModel : BaseViewModel() {
    val searchBeans = SingleLiveEvent<List<DeviceListDetailBean>>()

    fun queryDevice(name: String) {
        launch {
            val apiService = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            //后台返回List实体
            searchBeans.value = apiService.queryDevice(name).data
        }
    }
}
