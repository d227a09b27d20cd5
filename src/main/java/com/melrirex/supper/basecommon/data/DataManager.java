/*
 * One eagerly created instance, reached through getInstance, holds the connected BLE device and
 * the serial number that device reported. Each setter replaces one value on its own, and clearBle
 * resets both at once.
 */
package com.melrirex.supper.basecommon.data;

import com.clj.fastble.data.BleDevice;

/**
 * The Bluetooth device the app is connected to and the serial number it reported.
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();
    private BleDevice bleDevice;
    private String serialNumber;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * The disconnect receiver calls this, after which both getters return null.
     */
    public void clearBle() {
        bleDevice = null;
        serialNumber = null;
    }
}
