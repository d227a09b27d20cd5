/*
 * Backs a device upgrade screen with three LiveData fields, each filled by one network call inside
 * launch. The calls list devices needing upgrade, start an upgrade for one serial number, and read
 * that serial's task status. Each call builds the service through RetrofitManager, unwraps the
 * reply with dataConvert and sets it on its LiveData.
 */
package com.melrirex.scenes.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.AppUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.DeviceUpdateApiService
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.bean.GetTaskStatusResponse
import com.melrirex.scenes.bean.PostUpgradeBeginUpgradeRequest
import com.melrirex.supper.basecommon.util.getUserId

class DevcieUpdateViewModel : BaseViewModel() {

    var deviceUpdateList = MutableLiveData<List<GetDeviceUpdateponse>>()
    var postUpgradeBeginUpgradeStatus = MutableLiveData<String>()
    var mGetTaskStatusResponse = MutableLiveData<GetTaskStatusResponse>()   //升级进度



    fun getDeviceUpdateList(context: Context? = null ) {
        launch {
            // The app's version code goes as a string, as in postUpgradeBeginUpgrade, with the
            // same fixed appId.
            val versionCode = AppUtils.getAppVersionCode().toString()
            deviceUpdateList.value = RetrofitManager.INSTANCE.createService(DeviceUpdateApiService::class.java)
                .getUpgradeNeedUpgrade(
                    appVersion = versionCode,
                    appId = "app_ihoco_aPhone",
                    userId= getUserId(),
                )
                .dataConvert()
        }
    }

    fun postUpgradeBeginUpgrade( sn:String) {
        launch {
            val versionCode = AppUtils.getAppVersionCode().toString()
            // The request body is filled field by field; only sn comes from the caller, and the
            // language code is fixed.
            val params= PostUpgradeBeginUpgradeRequest()
            params.appVersion=versionCode
            params.appId="app_ihoco_aPhone"
            params.sn= sn
            params.languageCode="zh-cn"
            postUpgradeBeginUpgradeStatus.value = RetrofitManager.INSTANCE.createService(DeviceUpdateApiService::class.java)
                .postUpgradeBeginUpgrade( params)
                .dataConvert()
        }
    }
    fun getTaskStatus( sn:String) {
        launch {
            // Each call overwrites the previous status, so observers see only the latest reply.
            mGetTaskStatusResponse.value = RetrofitManager.INSTANCE.createService(DeviceUpdateApiService::class.java)
                .getTaskStatus(sn)
                .dataConvert()
        }
    }
}
