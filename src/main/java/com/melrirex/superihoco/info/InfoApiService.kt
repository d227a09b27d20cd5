package com.melrirex.superihoco.info

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superihoco.info.bean.InfoDetailBean
import com.melrirex.superihoco.info.bean.InfoListBean
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The info articles, beside the health and mall articles under /api/commonApp/v1/article.
 */
interface InfoApiService {
    /**
     * One page of rows articles; a non-empty title keeps the articles whose title contains it.
     * Callers name their arguments, so the names are part of the interface.
     */
    @GET("/api/commonApp/v1/article/info")
    suspend fun getInfoList(
        @Query("page") page: Int,
        @Query("title") title: String,
        @Query("search") search: Int,
        @Query("rows") rows: Int = 10,
        @Query("platCode") platCode: String = "ihoco",
    ): BaseResponseBean<InfoListBean>

    @GET("/api/commonApp/v1/article/info/{id}")
    suspend fun getInfoDetail(@Path("id") id: Int): BaseResponseBean<InfoDetailBean>
}
