package com.melrirex.superApp.user.bean.request

/** loginType "mobile" logs in with the password, "mobileCaptcha" with the captcha. */
data class LoginBean(val mobile: String, val captcha: String?, val password: String?, val loginType: String)
