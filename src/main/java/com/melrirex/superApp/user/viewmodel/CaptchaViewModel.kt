/*
 * Fetches a verification code and two test replies from UserApiService, each inside launch, and
 * publishes the converted reply on its own SingleLiveEvent. Each call builds the service fresh
 * from RetrofitManager.INSTANCE, so the three methods share no state beyond their event fields.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService

class CaptchaViewModel : BaseViewModel() {
    val captcha = SingleLiveEvent<String>()
    val testput = SingleLiveEvent<String>()
    val testget = SingleLiveEvent<String>()
    /**
     * phone and type go to getCaptchaV2 unchanged, and captcha receives whatever dataConvert
     * returns for that reply.
     */
    fun getCaptcha(phone: String, type: String) {
        launch({
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val repData = userApiService.getCaptchaV2(phone, type)
            captcha.value = repData.dataConvert()
        })
    }

    fun testPost() {
        launch({
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val repData = userApiService.testPost();
            testput.value = repData.dataConvert()
        })
    }

    fun testGet() {
        launch({
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val repData = userApiService.testGet();
            testget.value = repData.dataConvert()
        })
    }

}
