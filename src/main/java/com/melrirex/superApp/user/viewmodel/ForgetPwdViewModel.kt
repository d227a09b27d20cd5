/*
 * Supports a password reset: getCaptcha fetches a verification code into captcha, and findPwd
 * sends findPwdRequest and reports the outcome on msg. Callers must fill the shared findPwdRequest
 * before calling findPwd, since it is sent as it stands. findPwd sets loadState to Loading before
 * the request and to Success after msg is set.
 */
package com.melrirex.superApp.user.viewmodel

import android.text.TextUtils
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.bean.request.FindPwdRequest

class ForgetPwdViewModel : BaseViewModel() {
    var captcha : SingleLiveEvent<String> = SingleLiveEvent()
    var findPwdRequest = FindPwdRequest()
    var msg : SingleLiveEvent<String> = SingleLiveEvent()

    fun getCaptcha(phone: String, type: String) {
        launch({
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val repData = userApiService.getCaptchaV2(phone, type)
            captcha.value = repData.dataConvert()
        })
    }

    fun findPwd() {
        launch(tryBlock = {
            loadState.value = LoadState.Loading("")
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val repData = userApiService.findPwd(findPwdRequest)
            if (TextUtils.isEmpty(repData.errMsg)) {
                // TextUtils.isEmpty is true for a null or empty errMsg, so msg becomes "OK". Any
                // other errMsg is passed to msg unchanged.
                msg.value= "OK"
            }else{
                msg.value = repData.errMsg
            }
            loadState.value = LoadState.Success("")
        }, { }, { })
    }

}
