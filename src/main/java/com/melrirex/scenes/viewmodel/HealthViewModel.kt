/*
 * Loads health knowledge entries one page at a time, either restarting at page 1 or moving to the
 * next page, and posts each page to gethealthKnowledgeList. isRefresh records which kind of load
 * produced the latest result.
 */
package com.melrirex.scenes.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.HealthApiService
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse

class HealthViewModel : BaseViewModel() {
    var pageNum: Int = 1
    var gethealthKnowledgeList = MutableLiveData<GetHealthKnowledgeResponse>()
    var isRefresh: Boolean = false

    fun getHealthListRefresh(context: Context, isRefresh: Boolean) {
        this.isRefresh = isRefresh
        // The page is always incremented first and reset on refresh. From page 3, a load-more
        // requests page 4, a refresh requests page 1, and a failed load-more rolls back to 3.
        pageNum++
        if (isRefresh) {
            pageNum = 1
        }
        launch(this, block = {
            val responseData = RetrofitManager.INSTANCE.createService(HealthApiService::class.java)
                .gethealthKnowledgeList(pageNum)
            gethealthKnowledgeList.value = dataConvert(responseData)
        }, error = {
            // A failed load-more asks for the same page next time.
            if (!isRefresh) pageNum--
        })
    }
}
