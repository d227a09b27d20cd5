package com.melrirex.superApp.main.bean

/**
 * 修改设备名称
 **/
class EditDeviceBean(
    val id: Int,        // 用户设备ID
    val name: String    // 设备名称
)
