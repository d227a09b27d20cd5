package com.melrirex.superihoco.wifinet.bean.response

/** The reply to binding a device: its Bluetooth name when it was bound over Bluetooth. */
class BindDeviceResponse(val bluetoothName: String?)
