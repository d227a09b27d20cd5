/*
 * Sends the password change held in mModifyPwdRequest and reports the outcome through msg and
 * requestState. msg is set before the state, so observers read the matching text.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.bean.request.ModifyPwdRequest

class ModifyPwdViewModel : BaseViewModel() {
    /**
     * Callers fill this single instance before calling modifyPwd, and every call reuses it.
     */
    val mModifyPwdRequest = ModifyPwdRequest()
    /** 2 when the server answered (msg is its errMsg, empty on success), 3 when the request failed. */
    val requestState = MutableLiveData<Int>()
    var msg: String? = null

    fun modifyPwd() {
        launch(tryBlock = {
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            msg = userApiService.modifyPwd(mModifyPwdRequest).errMsg
            requestState.value = 2
        }, {
            msg = it.message
            requestState.value = 3
        }, { })
    }
}
