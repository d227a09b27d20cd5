/*
 * Callback run on DEV_DATA messages; onDevData has no arguments, so listeners fetch any data
 * themselves.
 */
package com.melrirex.supper.basecommon.ble

interface DevDataListener {
    fun onDevData()
}
