/*
 * A user's id with a mobile number that may be null.
 */
package com.melrirex.base.bean

data class UserBean(val id: String, val mobile: String?)
