/*
 * Sends one login request inside BaseViewModel's launch and hands the converted reply to observers
 * through loginBean. loadState is set to Loading before the call and to Success after it.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.bean.request.LoginBean
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean

class LoginViewModel : BaseViewModel() {
    val loginBean = SingleLiveEvent<LoginRegisterResponseBean>()

    fun login(phone: String, captcha: String?, password: String?, loginType: String) {
        launch({
            loadState.value = LoadState.Loading()
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            // dataConvert turns the wrapped reply into its payload before loginBean is set. If
            // this line throws, the Success state below is never set.
            loginBean.value = userApiService.login(LoginBean(phone, captcha, password, loginType)).dataConvert()
            loadState.value = LoadState.Success()
        })
    }
}
