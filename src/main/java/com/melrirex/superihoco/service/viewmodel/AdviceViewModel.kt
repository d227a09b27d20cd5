/*
 * Sends feedback text with a phone number to the server and posts the converted reply string to
 * adviceBean, with each call running its own request inside launch.
 */
package com.melrirex.superihoco.service.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.service.ServerApiService
import com.melrirex.superihoco.service.bean.request.SuggestRequestBean

class AdviceViewModel : BaseViewModel() {

    val adviceBean = SingleLiveEvent<String>()

    fun advice(content: String, phone: Long) {
        launch {
            val api = RetrofitManager.INSTANCE.createService(ServerApiService::class.java)
            // SuggestRequestBean takes the phone first and the content second, the reverse of the
            // parameter order of advice.
            val bean = SuggestRequestBean(phone,content)
            adviceBean.value = api.suggest(bean).dataConvert()
        }
    }
}
