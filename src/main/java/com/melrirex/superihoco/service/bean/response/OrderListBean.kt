/*
 * Holds an order's fields read-only, adding region, three service Int fields and leaveMsg beyond
 * AddOrderResponseBean's set.
 */
package com.melrirex.superihoco.service.bean.response

import java.io.Serializable

/**
 * Implements Serializable, so Java serialization can write instances; every property type here is
 * itself serializable.
 */
data class OrderListBean(
    val id: Int,
    val platId: Int,
    val userId: Int,
    val orderNo: Long,
    val customerName: String,
    val mobile: String,
    val deviceTypeCode: String,
    val sn: String,
    val region: String,
    val address: String,
    val newAddress: String,
    val serviceType: Int,
    val orderStatus:Int,
    val appointmentTime: Long,
    val ackTime: Long,
    val buyTime: Long,
    val createTime: Long,
    val updateTime: Long,
    val serviceAttitude: Int,
    val serviceEfficiency: Int,
    val serviceQuality: Int,
    val leaveMsg: String
):Serializable
