package com.melrirex.superApp.user.bean.request

/** The profile as sent for an edit; avatar is the new picture as Base64, or null to keep it. */
data class UserInfoEditBean(
    var nickName: String? = null,
    var avatar: String? = null,
    var sex: Int? = null,
    var birthDate: Long? = null,
    var tolerance: Int? = null,
    var height: String? = null,
    var weight: String? = null
)
