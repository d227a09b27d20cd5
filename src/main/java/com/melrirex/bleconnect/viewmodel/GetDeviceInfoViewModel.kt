/*
 * Requests device details for a serial number from the Wi-Fi service and posts the converted
 * response to deviceResponse, inside the base launch helper. A new service instance is created for
 * every call.
 */
package com.melrirex.bleconnect.viewmodel

import android.util.Log
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.wifinet.WifiApiService
import com.melrirex.superihoco.wifinet.bean.response.GetDeviceResponse

class GetDeviceInfoViewModel : BaseViewModel() {
    val deviceResponse = SingleLiveEvent<GetDeviceResponse>()

    fun getDeviceInfo(sn: String) {
        Log.e("tag", "-------------getDeviceInfo-------------$sn------")
        launch {
            sn?.let {
                // The raw response is passed straight to dataConvert, and its result becomes the
                // event's value.
                RetrofitManager.INSTANCE.createService(WifiApiService::class.java).getDeviceInfo(sn).let {
                    deviceResponse.value = dataConvert(it)
                }
            }

        }
    }
}
