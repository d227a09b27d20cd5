/*
 * Sends a registration with a phone, a code and a password inside BaseViewModel's launch, and
 * publishes the converted reply through register. loadState is set to Loading before the call and
 * to Success after it.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.bean.request.RegisterBean
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean

class RegisterViewModel : BaseViewModel() {
    val register = SingleLiveEvent<LoginRegisterResponseBean>()

    fun doRegister(phone: String, code: String, psw: String) {
        launch({
            loadState.value = LoadState.Loading()
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            // If the request or dataConvert throws, register is not set and loadState is not moved
            // to Success here.
            register.value = userApiService.register(RegisterBean(phone, code, psw)).dataConvert()
            loadState.value = LoadState.Success()
        })
    }
}
