/*
 * A mutable body for a password change; ModifyPwdViewModel fills one instance of it and sends it.
 */
package com.melrirex.superApp.user.bean.request

class ModifyPwdRequest {
    var oldPassword: String? = null
    var password: String? = null
}
