/*
 * Asks the server to delete the account and sets unregisterSuccess once the call returns; the
 * reply itself is not read.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService

class UnregisterViewModel : BaseViewModel() {
    /** True once the delete call returned. */
    val unregisterSuccess = MutableLiveData<Boolean>()

    fun unregister() {
        launch({
            // If this call throws, the flag below stays unset.
            RetrofitManager.INSTANCE.createService(UserApiService::class.java).unregister()
            unregisterSuccess.value = true
        })
    }
}
