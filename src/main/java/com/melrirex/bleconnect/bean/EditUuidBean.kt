package com.melrirex.bleconnect.bean

// 更新设备UUID的请求body
data class EditUuidBean(
    val id: Int,
    val androidUuid: String
)
