/*
 * Submits a rating for an order and fetches an order's details, both through one ServerApiService
 * instance that is created when the view model is built and reused by every call.
 */
package com.melrirex.superihoco.service.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.service.ServerApiService
import com.melrirex.superihoco.service.bean.request.RatRequestBean
import com.melrirex.superihoco.service.bean.response.OrderListBean

class RatViewModel : BaseViewModel() {
    private val serverApi = RetrofitManager.INSTANCE.createService(ServerApiService::class.java)

    val radDetailBean = SingleLiveEvent<OrderListBean>()
    val ratServerBean = SingleLiveEvent<String>()

    fun ratServer(
        attitude: Int,
        efficiency: Int,
        quality: Int,
        orderId: Int,
        content: String,
    ) {
        launch {
            // RatRequestBean takes orderId first, then the three scores and the content, so its
            // argument order differs from the parameter order of ratServer.
            val bean = RatRequestBean(
                orderId,
                attitude,
                efficiency,
                quality,
                content
            )
            ratServerBean.value =serverApi.ratServer(bean).dataConvert()
        }
    }

    fun getRatDetail(orderId: Int) {
        launch {
            radDetailBean.value=serverApi.getOrderDetail(orderId).dataConvert()
        }
    }
}
