/*
 * Holds one order's fields read-only; as a data class it compares and copies by value.
 */
package com.melrirex.superihoco.service.bean.response

/**
 * platId is a String here, unlike the Int in OrderListBean.
 */
data class AddOrderResponseBean(
    val id: Int,
    val platId: String,
    val userId: Int,
    val orderNo: Long,
    val customerName: String,
    val mobile: String,
    val deviceTypeCode: String,
    val sn: String,
    val address: String,
    val newAddress: String,
    val serviceType: Int,
    val orderStatus:Int,
    val appointmentTime: Long,
    val ackTime: Long,
    val buyTime: Long,
    val createTime: Long,
    val updateTime: Long
    )
