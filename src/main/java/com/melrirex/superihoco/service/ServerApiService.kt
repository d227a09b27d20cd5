/*
 * Declares Retrofit suspend endpoints for service orders and feedback, each wrapping its payload
 * in BaseResponseBean; the leading slash makes every path resolve from the host root of the base
 * URL.
 */
package com.melrirex.superihoco.service

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superihoco.service.bean.request.AdviceRequestBean
import com.melrirex.superihoco.service.bean.request.OrderRequestBean
import com.melrirex.superihoco.service.bean.request.RatRequestBean
import com.melrirex.superihoco.service.bean.request.SuggestRequestBean
import com.melrirex.superihoco.service.bean.response.AddOrderResponseBean
import com.melrirex.superihoco.service.bean.response.OrderListBean
import com.melrirex.superihoco.service.bean.response.OrderListResponseBean
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ServerApiService {
    @POST("/api/commonApp/v1/serviceOrder")
    suspend fun addServiceOrder(@Body orderBean: OrderRequestBean): BaseResponseBean<AddOrderResponseBean>

    /**
     * Only orderStatus and page must be given; getOrderList(orderStatus = 1, page = 2) also sends
     * rows=10 and the fixed platCode.
     */
    @GET("/api/commonApp/v1/serviceOrder")
    suspend fun getOrderList(
        @Query("orderStatus") orderStatus: Int,
        @Query("page") page: Int,
        @Query("rows") rows: Int = 10,
        @Query("platCode") platCode: String = "ihoco",
    ): BaseResponseBean<OrderListResponseBean>

    /**
     * Same path as getOrderList plus the orderId, returning a single OrderListBean instead of a
     * page.
     */
    @GET("/api/commonApp/v1/serviceOrder/{orderId}")
    suspend fun getOrderDetail(
        @Path("orderId") orderId: Int,
    ): BaseResponseBean<OrderListBean>


    /**
     * Shares the detail path, so only the HTTP method separates deleting an order from fetching
     * it.
     */
    @DELETE("/api/commonApp/v1/serviceOrder/{orderId}")
    suspend fun deleteOrder(
        @Path("orderId") orderId: Int,
    ): BaseResponseBean<String>

    @POST("/api/commonApp/v1/serviceOrder/evaluate")
    suspend fun ratServer(
        @Body ratBean: RatRequestBean,
    ): BaseResponseBean<String>

    @POST("/api/commonApp/v1/feedback")
    suspend fun advice(
        @Body adviceBean: AdviceRequestBean,
    ): BaseResponseBean<String>

    /**
     * Posts under /api/app rather than the /api/commonApp prefix used by advice.
     */
    @POST("/api/app/v1/feedbacks")
    suspend fun suggest(
        @Body adviceBean: SuggestRequestBean,
    ): BaseResponseBean<String>

}
