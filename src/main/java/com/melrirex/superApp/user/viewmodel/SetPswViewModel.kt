/*
 * Sets a password through the user API and publishes the converted string reply through
 * setPswBean, with Loading and Success states around the call.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService

class SetPswViewModel : BaseViewModel() {
    val setPswBean = SingleLiveEvent<String>()

    fun setPsw(password: String) {
        launch({
            loadState.value = LoadState.Loading()
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            // The password goes straight to setPsw, and the payload of the reply is a String.
            setPswBean.value = userApiService.setPsw(password).dataConvert()
            loadState.value = LoadState.Success()
        })
    }
}
