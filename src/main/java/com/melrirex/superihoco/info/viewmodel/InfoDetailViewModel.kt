/*
 * Fetches one info item by id through an InfoApiService built by RetrofitManager, inside launch,
 * and assigns the converted reply to infoDetailBean for observers.
 */
package com.melrirex.superihoco.info.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.info.InfoApiService
import com.melrirex.superihoco.info.bean.InfoDetailBean

class InfoDetailViewModel : BaseViewModel() {
    val infoDetailBean = SingleLiveEvent<InfoDetailBean>()

    fun getInfoDetail(id: Int) {
        launch {
            // A new service object is created on every call rather than kept in a field.
            infoDetailBean.value = RetrofitManager.INSTANCE.createService(
                InfoApiService::class.java
            ).getInfoDetail(id).dataConvert()
        }
    }
}
