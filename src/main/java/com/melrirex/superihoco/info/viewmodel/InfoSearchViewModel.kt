/*
 * Holds searchBeans, an event carrying a list of InfoListBean, and queryInfo, which takes a title
 * and calls launch.
 */
package com.melrirex.superihoco.info.viewmodel

import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.info.bean.InfoListBean

class InfoSearchViewModel : BaseViewModel() {

    val searchBeans = SingleLiveEvent<List<InfoListBean>>()

    fun queryInfo(title: String) {
        launch {
        }
    }
}
