/*
 * Loads the share messages for the signed-in user and sends an answer to one of them. Each call
 * runs inside BaseViewModel's launch and publishes through its own LiveData.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.MessageApiService
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.PutDeviceShareResponse
import com.melrirex.supper.basecommon.util.getUserId

class MessageViewModel : BaseViewModel() {
    /** The shares sent to this user; null when the request failed, so the refresh still ends. */
    val mGetDeviceShareResponseList = MutableLiveData<List<GetDeviceShareResponse>?>()
    val mPutDeviceShareResponse = MutableLiveData<PutDeviceShareResponse>()

    fun getDeviceShare() {
        launch({
            // Each call builds a fresh service from RetrofitManager and fetches the shares for the
            // id that getUserId returns.
            mGetDeviceShareResponseList.value =
                RetrofitManager.INSTANCE.createService(MessageApiService::class.java).getDeviceShare(getUserId()).dataConvert()
        }, { mGetDeviceShareResponseList.value = null })
    }

    fun putDeviceShare(request: PutDeviceShareRequest) {
        // Only a success block is passed. A call that throws never reaches the assignment, so
        // mPutDeviceShareResponse keeps its last value.
        launch({
            mPutDeviceShareResponse.value =
                RetrofitManager.INSTANCE.createService(MessageApiService::class.java).putDeviceShare(request).dataConvert()
        })
    }
}
