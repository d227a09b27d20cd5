package com.melrirex.superApp.main.bean

import java.util.ArrayList

/**
 * 删除设备
 **/
class DeviceDeleteBean(
    val deviceIds: ArrayList<Int>,       // 设备ID列表
    val userDeviceIds: ArrayList<Int>,   // 用户设备ID列表
)
