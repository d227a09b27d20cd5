/*
 * Binds a device under a user-chosen name: bindDevice builds a BindDeviceBean from the serial
 * stored under "sn", the given name, and the current BLE device's name and mac. It posts the bean
 * through WifiApiService and publishes the converted reply on response.
 */
package com.melrirex.superihoco.wifinet.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.wifinet.WifiApiService
import com.melrirex.superihoco.wifinet.bean.BindDeviceBean
import com.melrirex.superihoco.wifinet.bean.response.BindDeviceResponse
import com.melrirex.supper.basecommon.data.DataManager

/*

* 绑定设备
* */
class EditNameViewModel : BaseViewModel() {

    private val mainApi: WifiApiService =
        RetrofitManager.INSTANCE.createService(WifiApiService::class.java)

    var response = SingleLiveEvent<BindDeviceResponse>()

    /*
    * 设备绑定
    * */
    fun bindDevice(name: String) {
        launch {

            var bean = BindDeviceBean()
            bean.sn = SpUtil.get("sn","") as String
            bean.name = name
            // With no BLE device in DataManager, bluetoothName and androidUuid are sent as null.
            bean.bluetoothName = DataManager.getInstance().bleDevice?.name
            bean.androidUuid = DataManager.getInstance().bleDevice?.mac
            response.value = mainApi.bindDevice(bean).dataConvert()
            // The stored serial is cleared only after the request and conversion return, so a
            // thrown error leaves it in place.
            SpUtil.set("sn","")
        }
    }



}
