/*
 * Fetches device records through a Retrofit service and publishes the results through
 * SingleLiveEvent fields. findDevice looks up the device for the serial number stored in
 * preferences under "sn". modifyDevice sends an edited UUID and then echoes it back. Both run
 * inside the base launch helper.
 */
package com.melrirex.bleconnect.viewmodel

import android.text.TextUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.bleconnect.BleApiService
import com.melrirex.bleconnect.bean.EditUuidBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse

class BleScanViewModel : BaseViewModel() {
    private val bleApiService: BleApiService = RetrofitManager.INSTANCE.createService(BleApiService::class.java)
    var checkDeviceResponse = SingleLiveEvent<CheckDeviceResponse>()

    fun findDevice() {
        launch {
            val sn = SpUtil.get("sn", "") as String
            sn?.let {
                // An empty stored serial number skips the request, so checkDeviceResponse keeps
                // its previous value.
                if (!TextUtils.isEmpty(sn)) {
                    checkDeviceResponse.value = dataConvert(bleApiService.checkDevice(it))
                }
            }


        }
    }

    val deviceUUID = SingleLiveEvent<String>()
    fun modifyDevice(deviceId: Int, androidUUID: String, id: Int) {
        launch {
            dataConvert(bleApiService.modifyUUID(deviceId, EditUuidBean(id, androidUUID)))
            // This is set only after the modify call and dataConvert both return, so observers get
            // the UUID the server was sent.
            deviceUUID.value = androidUUID
        }
    }
}
