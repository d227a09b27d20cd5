/*
 * Gathers the string keys that name app events, such as logout, token expiry, received data, and
 * Bluetooth scan start and stop. As a Kotlin object with const values, each key is read as
 * LiveEventBusKeyConstants.NAME and inlined where used.
 */
package com.melrirex.base.constants

object LiveEventBusKeyConstants {
    const val LOG_OUT = "log_out"
    const val TOKEN_EXPIRED = "token_expired"
    const val AGREE_PRIVACY_POLICY = "AGREE_PRIVACY_POLICY"
    const val DEBUG = "DEBUG"
    const val RECEIVER_DATA = "RECEIVER_DATA"
    const val GET_USER_DEVICE = "get_user_device"
    const val GET_SERIAL_NUMBER_FROM_BLE = "GET_SERIAL_NUMBER_FROM_BLE"
    const val BLE_SCAN_START_FIND_ITEM = "开始扫描蓝牙"
    const val BLE_SCAN_END_FIND_ITEM = "停止扫描蓝牙"

    const val BLE_STATUS_DISCONNECT = "BLE_STATUS_DISCONNECT"
    const val MODIFY_DEVICE_UUID_SUCCESS = "MODIFY_DEVICE_UUID_SUCCESS"
    const val HOME_NEED_FIND_DEVICE = "HOME_NEED_FIND_DEVICE"
}
