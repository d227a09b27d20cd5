/*
 * Declares the Retrofit endpoints for device categories, device types (by category or by search
 * name), the user's device list, deleting and renaming user devices, a sentence, a QR code and a
 * device lookup by serial number. Every method is a suspend function, and each reply is wrapped in
 * BaseResponseBean with a typed payload.
 */
package com.melrirex.superApp.main

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superApp.main.bean.DeviceCategoryBean
import com.melrirex.superApp.main.bean.DeviceDeleteBean
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.melrirex.superApp.main.bean.EditDeviceBean
import com.melrirex.superApp.main.bean.SentenceBean
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse
import com.melrirex.supper.basecommon.bean.QrCodeBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MainApiService {
    /**
     * 获取设备分类
     */
    @GET("/api/deviceService/v1/category")
    suspend fun getDeviceCategory() : BaseResponseBean<MutableList<DeviceCategoryBean>>

    /**
     * 获取设备详细类表
     */
    @GET("/api/deviceService/v1/deviceTypes")
    suspend fun getDeviceDetail(@Query("categoryId") categoryId : Int, @Query("platCode") platCode:String="ihoco") : BaseResponseBean<MutableList<DeviceListDetailBean>>

    /**
     * 获取设备详细类表
     */
    @GET("/api/deviceService/v1/deviceTypes")
    suspend fun getDeviceDetailNotId(@Query("platCode") platCode:String="ihoco") : BaseResponseBean<MutableList<DeviceListDetailBean>>

    /**
     * 获取用户设备列表
     */
    @GET("/api/deviceService/v1/userDevices/devices")
    suspend fun getDeviceList(@Query("appId") appId : String? = null, @Query("platCode") platCode:String="ihoco") : BaseResponseBean<MutableList<UserDeviceBean>>


    /**
     * 删除设备
     */
    @HTTP(method = "DELETE", path = "/api/deviceService/v1/userDevices/deviceIds",hasBody = true)
    suspend fun deleteDeviceById(@Body deviceId: DeviceDeleteBean) : BaseResponseBean<String>

    /**
     * Renames a user device: the id fills the {deviceId} segment of the PUT path, and
     * EditDeviceBean is sent as the request body.
     */
    @PUT("/api/deviceService/v1/userDevices/{deviceId}")
    suspend fun modifyDeviceName(@Path("deviceId") deviceId: Int, @Body nameBean : EditDeviceBean) : BaseResponseBean<String>

    /**
     * 查询设备
     */
    @GET("/api/deviceService/v1/deviceTypes/search")
    suspend fun queryDevice(@Query("name") name: String,@Query("platCode") platCode:String="ihoco") : BaseResponseBean<MutableList<DeviceListDetailBean>>

    /**
     * Both parameters default to null, and Retrofit leaves null query values out of the URL, so a
     * call with no arguments sends no query string.
     */
    @GET("/api/commonApp/v1/sentence")
    suspend fun getSentence(@Query("platCode") platCode:String?=null, @Query("time") time:Long?=null) : BaseResponseBean<SentenceBean>

    /**
     * 获取二维码
     */
    @GET("/api/commonApp/v1/inStorage/downloadQrCode")
    suspend fun downloadQrCode(@Query("sn") sn : String,@Query("typeCode") typeCode : String) : BaseResponseBean<QrCodeBean>

    /**
     * Unlike downloadQrCode, which sends sn as a query parameter, this places the serial number in
     * the path, and Retrofit URL-encodes it there.
     */
    @GET("/api/deviceService/v1/devices/{sn}")
    suspend fun checkDevice(@Path("sn") sn : String) : BaseResponseBean<CheckDeviceResponse>
}
