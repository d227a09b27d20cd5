/*
 * Declares the suspend Retrofit calls used while adding a Wi-Fi device. They look up a serial
 * number from a query parameter, read a device's type by that serial in the path, and bind a
 * device to the user with a PUT body, each returning a BaseResponseBean wrapper.
 */
package com.melrirex.superihoco.wifinet

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superihoco.wifinet.bean.BindDeviceBean
import com.melrirex.superihoco.wifinet.bean.SnResponseBean
import com.melrirex.superihoco.wifinet.bean.response.BindDeviceResponse
import com.melrirex.superihoco.wifinet.bean.response.GetDeviceResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface WifiApiService {

    /** 根据MAC获取SN**/
    @GET("/api/device-gw/v1/chair/status")
    suspend fun getDeviceSn(@Query("param") params: String, @Query("isMac") isMac: Int): BaseResponseBean<SnResponseBean>

    /** 获取设备类型**/
    @GET("/api/device-gw/v1/devices/{sn}/type")
    suspend fun getDeviceInfo(@Path("sn") sn: String): BaseResponseBean<GetDeviceResponse>

    /** 添加设备**/
    @PUT("/api/deviceService/v1/userDevices")
    suspend fun bindDevice(@Body nameBean: BindDeviceBean): BaseResponseBean<BindDeviceResponse>


}
