/*
 * Loads a page of info entries that can be filtered by title: getInfoList calls InfoApiService
 * inside launch and stores the converted reply in infoListBean.
 */
package com.melrirex.superihoco.info.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.info.InfoApiService
import com.melrirex.superihoco.info.bean.InfoListBean

class InfoListViewModel : BaseViewModel() {
    val infoListBean = SingleLiveEvent<InfoListBean>()

    fun getInfoList(page: Int, search: Boolean, title: String) {
        launch {
            // The Boolean is sent as an integer, so search = true sends 1 and false sends 0.
            infoListBean.value = RetrofitManager.INSTANCE.createService(
                InfoApiService::class.java
            ).getInfoList(page = page, title = title, search = if (search) 1 else 0).dataConvert()
        }
    }
}
