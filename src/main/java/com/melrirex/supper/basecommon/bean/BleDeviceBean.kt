/*
 * A Bluetooth device's MAC address and name, both null until set.
 */
package com.melrirex.supper.basecommon.bean

class BleDeviceBean {
    var mac: String? = null
    var bleName: String? = null
}
