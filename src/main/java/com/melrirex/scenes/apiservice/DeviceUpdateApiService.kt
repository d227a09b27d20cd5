/*
 * Declares Retrofit suspend calls for device upgrades: checking which devices need one, starting
 * an upgrade, and reading a task's status by the sn path segment. Every result comes wrapped in
 * BaseResponseBean.
 */
package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.bean.GetTaskStatusResponse
import com.melrirex.scenes.bean.PostUpgradeBeginUpgradeRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * In getUpgradeNeedUpgrade, userId follows parameters with defaults. A call that leaves sysType or
 * languageCode at their defaults must therefore pass userId by name.
 */
interface DeviceUpdateApiService {

    /**
     * 检测升级
     */
    @GET("/api/client-upgrade/v1/ota2/upgrade/needUpgrade")
    suspend fun getUpgradeNeedUpgrade(
        @Query("appVersion") appVersion: String,
        @Query("appId") appId: String,
        @Query("sysType") sysType: String = "2",
        @Query("languageCode") languageCode: String = "zh-cn",
        @Query("userId") userId: String,
        @Query("platCode") platCode: String = "ihoco"
    ): BaseResponseBean<MutableList<GetDeviceUpdateponse>>

    /**
     * 获取升级结果
     */
    @GET("/api/client-upgrade/v1/ota2/upgrade/getTaskStatus/{sn}")
    suspend fun getTaskStatus(
        @Path("sn") sn: String
    ): BaseResponseBean<GetTaskStatusResponse>

    /**
     * 开始升级
     */
    @POST("/api/client-upgrade/v1/ota2/upgrade/beginUpgrade")
    suspend fun postUpgradeBeginUpgrade(
        @Body request: PostUpgradeBeginUpgradeRequest
    ): BaseResponseBean<String>
}
