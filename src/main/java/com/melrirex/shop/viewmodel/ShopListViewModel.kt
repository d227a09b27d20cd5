/*
 * Holds the paging state of the mall list and publishes each fetched page through articleMallList.
 * isRefresh tells the observer whether that page replaces the list or extends it.
 */
package com.melrirex.shop.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.shop.apiservice.ShopApiService
import com.melrirex.shop.bean.GetArticleMallResponse

class ShopListViewModel : BaseViewModel() {


    var isRefresh: Boolean = false

    var pageNum = 1


    var articleMallList = MutableLiveData<GetArticleMallResponse>()


    fun getShopRefresh(context: Context, isRefresh: Boolean) {
        this.isRefresh = isRefresh

        // The page is incremented first and then reset on refresh. For example, from page 3 a
        // load-more asks for 4, while a refresh asks for 1.
        pageNum++
        if (isRefresh) {
            pageNum = 1
        }
        launch({
            articleMallList.value = RetrofitManager.INSTANCE.createService(ShopApiService::class.java)
                .getArticleMall(pageNum).dataConvert()
        }, {
            // A failed load-more asks for the same page next time.
            if (!isRefresh) pageNum--
        })

    }
}
