/*
 * Retrofit interface with two suspend calls: one looks up a device record by serial number, the
 * other sends an EditUuidBean to a user-device path keyed by numeric id. Both wrap their result in
 * BaseResponseBean.
 */
package com.melrirex.bleconnect

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.bleconnect.bean.EditUuidBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface BleApiService {

    /**
     * 按序列号查询设备
     */
    @GET("/api/deviceService/v1/devices/{sn}")
    suspend fun checkDevice(@Path("sn") sn: String): BaseResponseBean<CheckDeviceResponse>

    /**
     * 更新设备的 androidUuid
     */
    @PUT("/api/deviceService/v1/userDevices/{deviceId}")
    suspend fun modifyUUID(@Path("deviceId") deviceId: Int, @Body editUuidBean: EditUuidBean): BaseResponseBean<String>
}
