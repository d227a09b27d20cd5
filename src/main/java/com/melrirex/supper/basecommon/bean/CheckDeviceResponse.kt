package com.melrirex.supper.basecommon.bean

/**
 * findDevice is 1 when the server knows the serial number, 0 otherwise.
 */
class CheckDeviceResponse(val findDevice: Int, val deviceTypeCode: String?)
