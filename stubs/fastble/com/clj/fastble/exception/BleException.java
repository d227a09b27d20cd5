package com.clj.fastble.exception;

/**
 * Part of the FastBle stand-in (see BleManager): why a Bluetooth operation failed.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{" + description + "}";
    }
}
