/*
 * Turns a one-field profile edit into a full update request: the cached UserInfoManager profile is
 * copied, the chosen field is overwritten, and the whole bean goes to UserApiService.setUserInfo
 * inside launch. The converted reply is published through userInfo, and loadState moves from
 * Loading to Success around the call.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.UserApiService
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.bean.request.UserInfoEditBean
import com.melrirex.superApp.user.bean.response.UserInfoBean

class UserInfoEditViewModel : BaseViewModel() {
    val userInfo = MutableLiveData<UserInfoBean>()

    /**
     * Sends the cached profile with one field changed: 1 nickname, 2 sex, 3 height, 4 weight,
     * 5 birth date (ms), 6 tolerance, 7 avatar (Base64).
     */
    fun editUserInfo(value: String, field: Int) {
        val info = UserInfoManager.userInfo
        // Every field except the avatar is copied from the cache, so only field 7 sends an avatar;
        // with no cached profile the others start null.
        val bean = UserInfoEditBean(info?.nickName, null, info?.sex, info?.birthDate, info?.tolerance, info?.height, info?.weight)
        // A field number outside 1 to 7 matches no branch, and the cached profile is sent
        // unchanged.
        when (field) {
            1 -> bean.nickName = value
            2 -> bean.sex = value.toInt()
            3 -> bean.height = value
            4 -> bean.weight = value
            5 -> bean.birthDate = value.toLong()
            6 -> bean.tolerance = value.toInt()
            7 -> bean.avatar = value
        }
        launch({
            loadState.value = LoadState.Loading()
            val userApiService = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            userInfo.value = userApiService.setUserInfo(bean).dataConvert()
            loadState.value = LoadState.Success()
        })
    }
}
