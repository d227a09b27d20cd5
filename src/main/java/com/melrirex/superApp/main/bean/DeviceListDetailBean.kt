package com.melrirex.superApp.main.bean

/**
 * 设备类型
 **/
data class DeviceListDetailBean(
    val typeName: String,
    val typeCode: String,
    val imageSrc: String?,
    val netMethod: String,
    val wifiRules: String?,
    val netTips: String?,
    val netImg: String?,
    val h5Path: String
)
