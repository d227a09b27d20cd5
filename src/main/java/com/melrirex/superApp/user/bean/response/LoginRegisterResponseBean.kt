/*
 * Carries a login or registration result: the token, a flag for first login and the user data.
 */
package com.melrirex.superApp.user.bean.response

import com.melrirex.base.bean.UserBean

data class LoginRegisterResponseBean(
    val token: String,             //login token
    val firstLogin: Boolean,                     //是否首次登陆
    val user: UserBean                      //user信息
)
