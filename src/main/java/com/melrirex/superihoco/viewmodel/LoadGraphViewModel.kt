/*
 * Fetches a list of strings from the load-graph endpoint and publishes it in loadgraphList, moving
 * the shared loadState from Loading to Success, or to Fail with the error message.
 */
package com.melrirex.superihoco.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superihoco.apiservice.LoadGrapAPIService
import java.util.ArrayList

class LoadGraphViewModel:BaseViewModel() {

    var loadgraphList = MutableLiveData<ArrayList<String>>()

    fun getloadGraph() {
        launch({
            loadState.value = LoadState.Loading()
            loadgraphList.value = RetrofitManager.INSTANCE.createService(LoadGrapAPIService::class.java)
                .getloadGraph().dataConvert()
            // Success is set only after the list is assigned, so observers see the new list before
            // the state changes.
            loadState.value = LoadState.Success()
        }, onError = {
            it.printStackTrace()
            loadState.value = LoadState.Fail(it.localizedMessage)
        })
    }

}
