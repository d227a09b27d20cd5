package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.DeviceManagerRequest
import com.melrirex.scenes.bean.DeviceShareRequest
import com.melrirex.scenes.bean.DeviceShareResponse
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 设备分享
 */
interface DeviceShareApiService {
    /**
     * 设备分享
     */
    @POST("/api/deviceService/v1/deviceShare")
    suspend fun deviceShare(
        @Body shareBean: DeviceShareRequest
    ): BaseResponseBean<DeviceShareResponse>

    /**
     * 获取设备分享列表
     */
    @GET("/api/deviceService/v1/deviceShare/shared")
    suspend fun getDeviceShareShared(
        @Query("userId") userId: String,
        @Query("platCode") platCode: String,
    ): BaseResponseBean<List<GetDeviceShareManagerResponse>>

    /**
     * 限制某个用户设备的使用
     */
    @PUT("/api/deviceService/v1/deviceShare/shared")
    suspend fun putDeviceShareShared(
        @Body bean: DeviceManagerRequest
    ): BaseResponseBean<String>

}
