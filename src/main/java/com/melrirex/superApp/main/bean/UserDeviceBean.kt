package com.melrirex.superApp.main.bean

/**
 * 用户设备
 **/
data class UserDeviceBean(
    val id: Int,                      // 用户设备ID
    val deviceId: Int,                // 设备ID
    val sn: String,                   // 序列号
    val typeCode: String,             // 设备类型编码
    val typeName: String?,            // 设备类型名称
    val categoryName: String?,        // 设备分类名称
    val name: String?,                // 设备名称
    val imageSrc: String?,            // 设备图片
    val netMethod: String?,           // 配网方式
    val h5Path: String,               // 控制页面
    val controlType: String?,         // 控制方式
    val wifiRules: String?,           // 配网规则
    val netTips: String?,             // 配网提示
    val netImg: String?,              // 配网图片
    val bluetoothName: String?,       // 蓝牙名称
    val androidUuid: String?,         // 蓝牙MAC
    val quoteUserDeviceId: Int?,      // 分享来源的用户设备ID
    val enable: Int,                  // 分享是否可用
    var connStatus: Int,              // 连接状态
    var checked: Boolean              // 编辑时是否选中
)
