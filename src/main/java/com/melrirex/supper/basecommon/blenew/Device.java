package com.melrirex.supper.basecommon.blenew;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by BleManagerNew's scan; scans tell devices apart by name.
 */
public class Device {
    private final BluetoothDevice device;

    public Device(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        String name = device.getName();
        return name == null ? "" : name;
    }
}
