/*
 * Holds a user's profile fields, all nullable and defaulting to null, so any subset can be set.
 */
package com.melrirex.superApp.user.bean.response

/**
 * Only userId is read-only; every other field is var and can be changed after construction.
 */
data class UserInfoBean(
    val userId: String? = null,

    /** 头像地址 */
    var avatar: String? = null,

    /** 昵称 */
    var nickName: String? = null,

    /** 性别 */
    var sex: Int? = null,

    /** 生日（时间戳） */
    var birthDate: Long? = null,

    var massageExperience: String? = null, //按摩经历

    /** 触摸接受度 */
    var tolerance: Int? = null,

    /** true 已完成 **/
    var isQuestionComplete: Boolean? = null,

    /** 身高 **/
    var height: String? = null,

    /** 体重 **/
    var weight: String? = null
)
