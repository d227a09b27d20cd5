/*
 * Loads device detail lists through MainApiService and publishes each converted result on
 * detailListBean, so observers get the same stream whichever request ran.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceListDetailBean

class DeviceDetailListViewModel : BaseViewModel() {
    val detailListBean = SingleLiveEvent<List<DeviceListDetailBean>>()

    fun getDetailList(id: Int) {
        launch {
            val apiService = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            detailListBean.value = apiService.getDeviceDetail(id).dataConvert()
        }
    }

    /**
     * Works like getDetailList but calls the endpoint that takes no id. Both write to
     * detailListBean, so an observer cannot tell which request produced a given list.
     */
    fun getDetailListNotId() {
        launch {
            val apiService = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            detailListBean.value = apiService.getDeviceDetailNotId().dataConvert()
        }
    }

}
