/*
 * Declares the single Retrofit call for the mall article list: a GET taking the page from the
 * caller, with ten rows and a fixed platform code by default.
 */
package com.melrirex.shop.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.shop.bean.GetArticleMallResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ShopApiService {

    @GET("/api/commonApp/v1/article/mall")
    suspend fun getArticleMall(
        @Query("page") pageNum: Int,
        @Query("rows") pageSize: Int = 10,
        @Query("platCode") platCode: String = "ihoco"
    ): BaseResponseBean<GetArticleMallResponse>

}
