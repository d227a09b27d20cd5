/*
 * Submits a new service order and loads the region list, each on its own launched request, with
 * the results written to separate event fields so the two requests never overwrite each other.
 */
package com.melrirex.superihoco.service.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.service.ServerApiService
import com.melrirex.superihoco.service.bean.request.OrderRequestBean
import com.melrirex.superihoco.service.bean.response.AddOrderResponseBean
import com.melrirex.supper.basecommon.CommonApiService
import com.melrirex.supper.basecommon.bean.GetReginResponse

class OderViewModel : BaseViewModel() {

    val addOrderBean = SingleLiveEvent<AddOrderResponseBean>()
    val cityList = SingleLiveEvent<List<GetReginResponse>>()

    fun addOrder(orderBean: OrderRequestBean) {
        launch {
            val api = RetrofitManager.INSTANCE.createService(ServerApiService::class.java)

            // Observers get an AddOrderResponseBean only after the request returns, and orderBean
            // goes to the server unchanged.
            addOrderBean.value = api.addServiceOrder(orderBean).dataConvert()
        }
    }

    fun getRegin() {
        launch {
            val api = RetrofitManager.INSTANCE.createService(CommonApiService::class.java)

            // Region data comes from the shared CommonApiService rather than ServerApiService,
            // with a fixed true argument.
            cityList.value=api.getRegin(true).dataConvert()

        }
    }

}
