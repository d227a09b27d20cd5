/*
 * Fetches one page of orders filtered by a status code and posts the converted response to
 * orderListBean; callers drive paging by passing the page number on each call, and each result
 * replaces the value before it.
 */
package com.melrirex.superihoco.service.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.service.ServerApiService
import com.melrirex.superihoco.service.bean.response.OrderListResponseBean

class OrderListViewModel : BaseViewModel() {

    val orderListBean = SingleLiveEvent<OrderListResponseBean>()

    fun getOrderList(orderStatus: Int, page: Int) {
        launch {
            val api = RetrofitManager.INSTANCE.createService(ServerApiService::class.java)

            orderListBean.value = api.getOrderList(orderStatus, page).dataConvert()
        }
    }
}
