/*
 * Order submission payload. Region, address and serviceType are required, the other fields default
 * to null, and buyTime, sn and newAddress can be changed after construction.
 */
package com.melrirex.superihoco.service.bean.request

data class OrderRequestBean(
    val region: String,
    val address: String,
    val serviceType: Int,
    val customerName: String? = null,
    val mobile: String? = null,
    val deviceTypeCode: String? = null,
    val appointmentTime: Long? = null,
    var buyTime: Long? = null,
    var sn: String? = null,
    var newAddress: String? = null
)
