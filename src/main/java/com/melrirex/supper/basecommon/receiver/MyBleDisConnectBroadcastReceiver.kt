/*
 * Treats two broadcasts as loss of the device: the adapter turning off, or an ACL disconnect whose
 * address equals the stored device's MAC. Only then, and only while a device is stored, it clears
 * DataManager and posts false on BLE_STATUS_DISCONNECT.
 */
package com.melrirex.supper.basecommon.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.supper.basecommon.data.DataManager

/**
 * When Bluetooth goes off, or the connected device's link drops, the stored device is cleared and
 * BLE_STATUS_DISCONNECT tells the open device page.
 */
class MyBleDisConnectBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val dropped = when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED ->
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val connected = DataManager.getInstance().bleDevice
                connected != null && device?.address == connected.mac
            }
            else -> false
        }
        // If an ACL disconnect has already cleared the device, a later switch-off posts nothing.
        if (dropped && DataManager.getInstance().bleDevice != null) {
            DataManager.getInstance().clearBle()
            LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java).post(false)
        }
    }
}
