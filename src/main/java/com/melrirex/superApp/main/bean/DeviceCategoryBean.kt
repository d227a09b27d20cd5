package com.melrirex.superApp.main.bean

/**
 * 设备分类
 **/
data class DeviceCategoryBean(
    val id: Int,
    val name: String,         //    设备分类名称
    val code: String,         //    设备分类编码
    val parentId: Int,        //    父ID
    val createTime: Long,     //    创建时间
    val updateTime: Long      //    更新时间
)
