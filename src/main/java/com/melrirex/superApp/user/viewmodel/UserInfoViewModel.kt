/*
 * Three independent requests, each building its Retrofit service afresh inside launch. The profile
 * and update replies go into private mutable holders, which callers read through the no-argument
 * getters as read-only LiveData; the device-share reply is converted and then dropped. Only
 * checkUpdate moves loadState.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.MessageApiService
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.bean.response.UserInfoBean
import com.melrirex.supper.basecommon.CommonApiService
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import com.melrirex.supper.basecommon.util.getUserId

/** The user tab's profile, share messages and update check (the shared CommonApiService's). */
class UserInfoViewModel : BaseViewModel() {
    private val userInfo = MutableLiveData<UserInfoBean>()
    private val updateBean = SingleLiveEvent<UpdateResponseBean>()

    /**
     * Overloads getUserInfo(id): this one only exposes the holder, and the String one starts the
     * fetch that fills it.
     */
    fun getUserInfo(): LiveData<UserInfoBean> = userInfo

    fun getUserInfo(id: String?) {
        // Retrofit refuses a null path value: with no stored user there is nothing to fetch.
        if (id == null) return
        launch({
            userInfo.value = RetrofitManager.INSTANCE.createService(UserApiService::class.java).getUserInfo(id).dataConvert()
        })
    }

    fun getDeviceShare() {
        launch({
            // getUserId supplies the stored user; nothing keeps the converted reply.
            RetrofitManager.INSTANCE.createService(MessageApiService::class.java).getDeviceShare(getUserId()).dataConvert()
        })
    }

    fun getUpdateBean(): LiveData<UpdateResponseBean> = updateBean

    fun checkUpdate(bean: UpdateRequestBean) {
        launch({
            loadState.value = LoadState.Loading()
            updateBean.value = RetrofitManager.INSTANCE.createService(CommonApiService::class.java).checkUpdate(bean).dataConvert()
            // Reached only after the reply converts without throwing.
            loadState.value = LoadState.Success()
        })
    }
}
