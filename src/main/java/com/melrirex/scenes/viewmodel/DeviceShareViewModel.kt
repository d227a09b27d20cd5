/*
 * Runs the device-sharing requests through launch, each getting a DeviceShareApiService from
 * RetrofitManager, passing the reply through dataConvert and publishing the result to its own
 * LiveData. It then sets loadState to Success. Listing shared devices fills
 * mGetDeviceShareResponseList, updating one share's status reports the caller's list index through
 * putState, and sharing a device with a user publishes the reply in mDeviceShareResponse. The
 * three calls share no state besides loadState, so they can be made in any order.
 */
package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.DeviceShareApiService
import com.melrirex.scenes.bean.DeviceManagerRequest
import com.melrirex.scenes.bean.DeviceShareRequest
import com.melrirex.scenes.bean.DeviceShareResponse
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import com.melrirex.supper.basecommon.util.getUserId

class DeviceShareViewModel : BaseViewModel()  {
    internal val mGetDeviceShareResponseList = MutableLiveData<List<GetDeviceShareManagerResponse>>()

    fun deviceShareShared() {
        launch(this, block = {
            mGetDeviceShareResponseList.value = dataConvert(RetrofitManager.INSTANCE.createService(DeviceShareApiService::class.java).getDeviceShareShared(getUserId(), "ihoco"))
            loadState.value = LoadState.Success("")
        }, error = {
        }, complete = {
        })
    }


    var putState = MutableLiveData<Int>()

    /**
     * Sends only userDeviceId and status to the server. The index is echoed into putState after
     * dataConvert returns, so an observer can match the change to a list row.
     */
    fun putDeviceShareShared(userDeviceId: Int, status: Int, index: Int) {
        launch(this, block = {
            val deviceManagerRequest = DeviceManagerRequest(userDeviceId, status)
            val responseData = RetrofitManager.INSTANCE.createService(DeviceShareApiService::class.java).putDeviceShareShared(deviceManagerRequest)
            dataConvert(responseData)
            putState.value = index
            loadState.value = LoadState.Success("")
        }, error = {
        }, complete = {
        })
    }

    var mDeviceShareResponse = MutableLiveData<DeviceShareResponse>()
    /**
     * This is the only call that sets loadState to Loading before its request, so observers see
     * Loading and then Success around the share.
     */
    fun shareDevice(sn: String, userName: String) {
        launch(this, block = {
            val deviceShareRequest = DeviceShareRequest()
            deviceShareRequest.apply {
                this.sn = sn
                this.userName = userName
            }
            loadState.value = LoadState.Loading("")
            mDeviceShareResponse.value = dataConvert(RetrofitManager.INSTANCE.createService(DeviceShareApiService::class.java).deviceShare(deviceShareRequest))
            loadState.value = LoadState.Success("")
        }, {
        }, {
        })
    }
}
