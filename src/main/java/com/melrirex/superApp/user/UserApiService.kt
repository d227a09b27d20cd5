/*
 * Declares the user-account HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each suspend function sends one request and returns the decoded body wrapped
 * in BaseResponseBean, whose type argument is the payload. Calls must run inside a coroutine.
 */
package com.melrirex.superApp.user

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superApp.user.bean.request.FindPwdRequest
import com.melrirex.superApp.user.bean.request.LoginBean
import com.melrirex.superApp.user.bean.request.ModifyPwdRequest
import com.melrirex.superApp.user.bean.request.RegisterBean
import com.melrirex.superApp.user.bean.request.UserFeedBacksRequest
import com.melrirex.superApp.user.bean.request.UserInfoEditBean
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean
import com.melrirex.superApp.user.bean.response.UserInfoBean

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 服务层代理接口
 * 注意如果出现关键字出来在 关键字前添加 ``
 * 例如
 * `val`:String
 */
interface UserApiService {

    @GET("/")
    suspend fun testGet(): BaseResponseBean<String>

    @POST("/")
    suspend fun testPost(): BaseResponseBean<String>

    @POST("/api/uac/v1/user/register")
    suspend fun register(@Body registerBean: RegisterBean): BaseResponseBean<LoginRegisterResponseBean>

    @POST("/api/uac/v1/user/login")
    suspend fun login(@Body loginBean: LoginBean): BaseResponseBean<LoginRegisterResponseBean>

    @POST("/api/uac/v1/user/password")
    suspend fun findPwd(@Body request: FindPwdRequest): BaseResponseBean<String>

    @POST("/api/uac/v1/user/password/change")
    suspend fun modifyPwd(@Body request: ModifyPwdRequest): BaseResponseBean<String>

    /**
     * Unlike the JSON-body calls, this sends the password as a single form field named password.
     */
    @FormUrlEncoded
    @POST("/api/uac/v1/user/password/set")
    suspend fun setPsw(@Field("password") password: String): BaseResponseBean<String>

    @PUT("/api/uac/v1/userInfos")
    suspend fun setUserInfo(@Body info: UserInfoEditBean): BaseResponseBean<UserInfoBean>

    /**
     * The response payload is typed as the request class itself.
     */
    @POST("/api/app/v1/feedbacks")
    suspend fun userFeedBacks(@Body request: UserFeedBacksRequest): BaseResponseBean<UserFeedBacksRequest>

    /**
     * Declares no return value, so any response body is discarded.
     */
    @DELETE("api/uac/v1/user/delete")
    suspend fun unregister()

    /**
     * countryCode and platform have defaults, so callers can pass only mobile and type. All four
     * are sent as query parameters.
     */
    @GET("/api/uac/v1/user/captcha")
    suspend fun getCaptcha(
        @Query("mobile")
        mobile: String, @Query("type") type: String,
        @Query("countryCode")
        countryCode: String = "86", @Query("platform")
        platform: String = "ihoco"
    ): BaseResponseBean<String>

    /**
     * Takes the same query parameters and defaults as getCaptcha, only on a different path.
     */
    @GET("/api/uac/v1/user/captchaV2")
    suspend fun getCaptchaV2(
        @Query("mobile")
        mobile: String, @Query("type") type: String,
        @Query("countryCode")
        countryCode: String = "86", @Query("platform")
        platform: String = "ihoco"
    ): BaseResponseBean<String>

    /**
     * The id argument replaces {id} in the path, URL-encoded by Retrofit.
     */
    @GET("/api/uac/v1/userInfos/{id}")
    suspend fun getUserInfo(@Path("id") id: String): BaseResponseBean<UserInfoBean>
}
