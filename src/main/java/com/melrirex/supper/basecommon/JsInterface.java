/*
 * Lets script in a web page send a string, which is passed on unchanged to sendCommand on the
 * shared BleTransferController instance.
 */
package com.melrirex.supper.basecommon;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.melrirex.supper.basecommon.ble.BleTransferController;

public class JsInterface {
    private Activity mContext;

    public JsInterface(Activity c) {
        mContext = c;
    }

    @JavascriptInterface
    public void receiverFromH5(String message) {
        BleTransferController.Companion.getINSTANCE().sendCommand(message);
    }

}
