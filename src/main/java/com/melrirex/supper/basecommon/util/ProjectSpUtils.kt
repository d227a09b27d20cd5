/*
 * Top-level getters and setters that store session data (token, user object, user id), the
 * language, the `sn` value, a cached city list and a privacy-agreement flag through `SpUtil` under
 * fixed keys. Missing values fall back to "", "zh_CN", false or an empty list.
 */
package com.melrirex.supper.basecommon.util

import com.melrirex.base.bean.UserBean
import com.melrirex.base.utils.SpUtil
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.bean.GetReginResponseListBean

/**
 * Clears only the three session entries; the language, `sn`, city list and privacy flag are kept.
 */
fun removeUserInfo() {
    removeUserToken()
    removeUser()
    removeUserId()
}

fun getUserToken(): String {
    // The cast assumes a String was stored under this key, and "" is returned when the key is
    // absent.
    return SpUtil.get("user_token", "") as String
}

fun setUserToken(token: String) {
    SpUtil.set("user_token", token)
}

fun removeUserToken() {
    SpUtil.remove("user_token")
}

fun getUser(): UserBean? {
    return SpUtil.getObject("com.melrirex.superApp.user.user", UserBean::class.java)
}

fun setUser(user: UserBean) {
    SpUtil.set("com.melrirex.superApp.user.user", user)
}

fun removeUser() {
    SpUtil.remove("com.melrirex.superApp.user.user")
}

fun getUserId(): String {
    return SpUtil.get("user_id", "") as String
}

fun setUserId(s: String) {
    SpUtil.set("user_id", s)
}

fun removeUserId() {
    SpUtil.remove("user_id")
}

fun getLangUage(): String {
    return SpUtil.get("language", "zh_CN") as String
}

fun setLangUage(language: String) {
    SpUtil.set("language", language)
}

fun getSN(): String {
    return SpUtil.get("sn", "") as String
}

fun setSN(sn: String) {
    SpUtil.set("sn", sn)
}

fun getCityList(): List<GetReginResponse> {
    // The list is stored wrapped in a `GetReginResponseListBean` object. If nothing is stored, a
    // new empty list is returned rather than null.
    val bean = SpUtil.getObject("CITY_DATA", GetReginResponseListBean::class.java)
    if (bean != null) {
        return bean.getReginResponseList
    }
    return mutableListOf()
}

fun setCityList(list: List<GetReginResponse>) {
    val cityDataBean = GetReginResponseListBean()
    cityDataBean.getReginResponseList = list
    SpUtil.setObject("CITY_DATA", cityDataBean)
}

fun getAgreePrivacyPolicy(): Boolean {
    return SpUtil.get("AGREE_PRIVACY_POLICY", false) as Boolean
}

/**
 * The argument is stored as given, so passing false withdraws the agreement.
 */
fun agreePrivacyPolicy(isFirstOpen: Boolean) {
    SpUtil.set("AGREE_PRIVACY_POLICY", isFirstOpen)
}
