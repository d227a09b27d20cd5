/*
 * Keeps the current user's profile in one process-wide holder; it stays null until something
 * assigns it.
 */
package com.melrirex.superApp.user

import com.melrirex.superApp.user.bean.response.UserInfoBean

object UserInfoManager {
    var userInfo : UserInfoBean?= null
}
