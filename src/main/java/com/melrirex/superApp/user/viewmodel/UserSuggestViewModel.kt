/*
 * Submits the feedback held in mUserFeedBacksRequest and reports completion through state and
 * loadState. userFeedBacks sets loadState to Loading and sends the request. It passes the reply
 * through dataConvert without keeping the result, then sets state to Constant.SUCCESS and
 * loadState to Success.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.Constant
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.bean.request.UserFeedBacksRequest
import kotlinx.coroutines.cancel

class UserSuggestViewModel :BaseViewModel(){
    var mUserFeedBacksRequest = UserFeedBacksRequest()
    var state: MutableLiveData<String> = MutableLiveData()

    fun userFeedBacks() {
        launch(tryBlock = {
            loadState.value = LoadState.Loading("")
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val repData = userApiService.userFeedBacks(mUserFeedBacksRequest)
            repData.dataConvert()
            state.value = Constant.SUCCESS
            loadState.value = LoadState.Success("")
        }, { }, { })
    }

    /**
     * Runs on ON_DESTROY only if this object is added as an observer of a Lifecycle. Cancelling
     * viewModelScope ends any coroutines started in that scope.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        LogUtils.e("onDestroy")
        viewModelScope.cancel()
    }
}
