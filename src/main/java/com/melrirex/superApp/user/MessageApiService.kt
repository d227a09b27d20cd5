/*
 * Declares Retrofit calls for share messages. One fetches the shares for a user id and the other
 * sends an answer to one share. Both suspend and return a BaseResponseBean.
 */
package com.melrirex.superApp.user

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.PutDeviceShareResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface MessageApiService {
    /**
     * getDeviceShare and putDeviceShare use the same path and differ only by HTTP method.
     */
    @GET("/api/deviceService/v1/deviceShare")
    suspend fun getDeviceShare(@Query("userId") userId: String): BaseResponseBean<List<GetDeviceShareResponse>>

    /**
     * The request object travels as the body, so its id and status fields form the payload.
     */
    @PUT("/api/deviceService/v1/deviceShare")
    suspend fun putDeviceShare(
        @Body response: PutDeviceShareRequest
    ): BaseResponseBean<PutDeviceShareResponse>
}
