/*
 * Looks up a device serial number by mac address. getSn logs the mac, then inside launch calls
 * getDeviceSn with the mac and a fixed second argument of 1, and posts the converted result on
 * snBean.
 */
package com.melrirex.superihoco.wifinet.viewmodel

import android.util.Log
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.wifinet.WifiApiService
import com.melrirex.superihoco.wifinet.bean.SnResponseBean

class GetSnViewModel : BaseViewModel() {


    val snBean = SingleLiveEvent<SnResponseBean>()

    fun getSn(mac :String?) {
        Log.e("tag","-------------getSn-------------${mac}------")
        launch {

                // A null mac skips the request, so snBean gets no new value and observers see
                // nothing.
                if (mac != null) {
                    val service = RetrofitManager.INSTANCE.createService(WifiApiService::class.java)
                    snBean.value = service.getDeviceSn(mac,1).dataConvert()
                }



        }
    }



}
