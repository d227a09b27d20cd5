package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Part of the FastBle stand-in (see BleManager): each written packet, or the failure. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
