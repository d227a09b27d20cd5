package com.melrirex.superApp.user.bean.response

/** A device another user shares with this one; status 0 waits for an answer, 1 accepted, 2 refused. */
data class GetDeviceShareResponse(
    val id: Int,
    val sn: String?,
    val deviceName: String?,
    val mobile: String?,
    val status: Int
)
