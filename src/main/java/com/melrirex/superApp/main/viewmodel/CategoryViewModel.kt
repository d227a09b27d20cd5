/*
 * Fetches the device categories through MainApiService and publishes the result of dataConvert on
 * category. Callers start a request with getCategory and observe category to receive the list.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceCategoryBean

class CategoryViewModel : BaseViewModel() {
    val category = SingleLiveEvent<List<DeviceCategoryBean>>()

    fun getCategory() {
        launch {
            val apiService = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            category.value = apiService.getDeviceCategory().dataConvert()
        }
    }

}
