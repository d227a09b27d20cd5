package com.melrirex.superihoco.apiservice

import com.melrirex.base.bean.BaseResponseBean
import retrofit2.http.GET

/**
 * The pictures the image pager shows (GraphAdapter), as a list of image URLs.
 */
interface LoadGrapAPIService {
    @GET("/api/commonApp/v1/loadGraph")
    suspend fun getloadGraph(): BaseResponseBean<ArrayList<String>>
}
