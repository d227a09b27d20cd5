/*
 * Declares Retrofit endpoints shared across modules: a region list fetch and an app upgrade check,
 * both suspending and wrapping their payload in BaseResponseBean.
 */
package com.melrirex.supper.basecommon

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommonApiService {


    @GET("/api/app/v1/region")
    suspend fun getRegin(@Query("needCounty") needCounty :Boolean = false): BaseResponseBean<MutableList<GetReginResponse>>


    /*
      * 升级
      * */
    @POST("/api/client-upgrade/v1/app/upgrade")
    suspend fun checkUpdate(@Body bean: UpdateRequestBean): BaseResponseBean<UpdateResponseBean>


}
