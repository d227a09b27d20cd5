/*
 * The request body for registration, built by RegisterViewModel from the phone, the code and the
 * password.
 */
package com.melrirex.superApp.user.bean.request

data class RegisterBean(val mobile: String, val captcha: String, val password: String)
