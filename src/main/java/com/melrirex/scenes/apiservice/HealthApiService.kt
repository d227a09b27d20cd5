/*
 * Declares one Retrofit suspend call that fetches a page of health-knowledge articles. Because
 * rows defaults to 10 and platCode to a fixed value, a caller may pass only page.
 */
package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface HealthApiService {

    /**
     * 健康知识接口
     */
    @GET("/api/commonApp/v1/article/healthKnowledge")
    suspend fun gethealthKnowledgeList(
        @Query("page") page: Int,
        @Query("rows") rows: Int = 10,
        @Query("platCode") platCode: String = "ihoco"
    ): BaseResponseBean<GetHealthKnowledgeResponse>
}
