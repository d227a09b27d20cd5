/*
 * Holds one qrCodePath string, null until set, with a plain getter and setter.
 */
package com.melrirex.supper.basecommon.bean;

public class QrCodeBean {
        private String qrCodePath;
        public String getQrCodePath() {
                return qrCodePath;
        }

        public void setQrCodePath(String qrCodePath) {
                this.qrCodePath = qrCodePath;
        }
}
