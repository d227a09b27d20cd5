package com.melrirex.supper.basecommon.util

/**
 * The stored login as values, read afresh on each use; "" when logged out.
 */
val userId: String
    get() = getUserId()

val userToken: String
    get() = getUserToken()
