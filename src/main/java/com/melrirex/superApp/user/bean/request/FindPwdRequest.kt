/*
 * A mutable request body for resetting a password; every field starts null.
 */
package com.melrirex.superApp.user.bean.request

class FindPwdRequest {
    var account: String? = null
    var type: String? = null
    var newPassword: String? = null
    var captcha: String? = null
}
