/*
 * Declares the same shop-list GET as ShopApiService, with identical query parameters and a
 * nullable wrapped list. Which server it reaches depends on the base URL of the Retrofit instance
 * that creates it.
 */
package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.GetShopInfoResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface TencentApiService {

    @GET("/api/commonApp/v1/shop")
    suspend fun getShopList(
        @Query("platCode") platCode: String,
        @Query("provinceCode") provinceCode: String,
        @Query("cityCode") cityCode: String
    ): BaseResponseBean<MutableList<GetShopInfoResponse>?>
}
