/*
 * Asks the server to delete one order by its id and posts the converted reply string to
 * deleteOrderBean, building a fresh service instance for each call.
 */
package com.melrirex.superihoco.service.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.service.ServerApiService

class DeleteOrderViewModel : BaseViewModel() {

    val deleteOrderBean = SingleLiveEvent<String>()

    fun deleteOrder(orderId: Int) {
        launch {
            val api = RetrofitManager.INSTANCE.createService(ServerApiService::class.java)

            deleteOrderBean.value = api.deleteOrder(orderId).dataConvert()
        }
    }
}
