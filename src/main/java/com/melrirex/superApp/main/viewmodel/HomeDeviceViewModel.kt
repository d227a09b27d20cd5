/*
 * View model for the home device screen that sends its requests on the Retrofit-backed
 * MainApiService and WifiApiService inside coroutines started by launch, then publishes the
 * results through SingleLiveEvent fields. Most methods pass the response through dataConvert
 * before setting a value, but getConnectStatus inspects the raw response itself. Deleting a device
 * does not touch userDevices; it posts on the "get_user_device" event bus channel.
 */
package com.melrirex.superApp.main.viewmodel

import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceCategoryBean
import com.melrirex.superApp.main.bean.DeviceDeleteBean
import com.melrirex.superApp.main.bean.EditDeviceBean
import com.melrirex.superApp.main.bean.SentenceBean
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.superihoco.wifinet.WifiApiService
import com.melrirex.superihoco.wifinet.bean.SnResponseBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse
import com.melrirex.supper.basecommon.bean.QrCodeBean

class HomeDeviceViewModel: BaseViewModel() {

    private val mainApi: MainApiService = RetrofitManager.INSTANCE.createService(
        MainApiService::class.java
    )
    private val wifiApi: WifiApiService = RetrofitManager.INSTANCE.createService(
        WifiApiService::class.java
    )
    val userDevices = SingleLiveEvent<List<UserDeviceBean>>()
    val sentence = SingleLiveEvent<SentenceBean>()
    val deviceName = SingleLiveEvent<String>()
    val connectStatus = SingleLiveEvent<Boolean>()
    val category = SingleLiveEvent<List<DeviceCategoryBean>>()
    var checkDeviceResponse = SingleLiveEvent<CheckDeviceResponse>()
    val downloadQrCode = SingleLiveEvent<QrCodeBean>()

    fun getUserDevice() {
        launch {
            userDevices.value = dataConvert(mainApi.getDeviceList())
        }
    }

    fun modifyDeviceName(deviceId: Int, name: String, id: Int) {
        launch {
            dataConvert(mainApi.modifyDeviceName(deviceId, EditDeviceBean(id, name)))
            // The new name is published only after the rename request returns, and it is the
            // argument passed in, not a value read from the server.
            deviceName.value = name
        }
    }

    fun getSentence(platCode: String, time: Long?) {
        launch {
            sentence.value = dataConvert(mainApi.getSentence(platCode, time))
        }
    }

    fun deleteDevice(deviceIds: DeviceDeleteBean) {
        launch {
            dataConvert(mainApi.deleteDeviceById(deviceIds))
            // Observers of the "get_user_device" channel are told a deletion finished; the posted
            // "1" is not read anywhere in this class.
            LiveEventBus.get("get_user_device", String::class.java).post("1")
        }
    }

    fun findDevice() {
        launch {
            // The serial is read from SpUtil under key "sn", and the cast assumes it was stored as
            // a String.
            val sn = SpUtil.get("sn", "") as String
            checkDeviceResponse.value = dataConvert(mainApi.checkDevice(sn))
        }
    }

    fun getConnectStatus(mac: String) {
        launch {
            // The raw response is checked instead of going through dataConvert, so that any
            // failure ends as false rather than as no value.
            val bean = wifiApi.getDeviceSn(mac, 0)
            // The device counts as connected only when errCode is "0" and the data code is "01".
            // For example, errCode "0" with code "02" falls through to false, and return@launch
            // stops the true case from being overwritten.
            if (bean.errCode.contentEquals("0")) {
                if ((bean.data as SnResponseBean).code.contentEquals("01")) {
                    connectStatus.value = true
                    return@launch
                }
            }
            connectStatus.value = false
        }
    }

    fun downloadQrCode(sn: String, typeCode: String) {
        launch {
            downloadQrCode.value = dataConvert(mainApi.downloadQrCode(sn, typeCode))
        }
    }

}
