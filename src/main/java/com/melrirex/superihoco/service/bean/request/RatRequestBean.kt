/*
 * Rating for one order: three service scores plus a message.
 */
package com.melrirex.superihoco.service.bean.request

data class RatRequestBean(
    val orderId: Int,
    val serviceAttitude: Int,
    val serviceEfficiency: Int,
    val serviceQuality: Int,
    val leaveMsg: String
)
