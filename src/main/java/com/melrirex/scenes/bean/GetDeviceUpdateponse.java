package com.melrirex.scenes.bean;

import java.io.Serializable;

/**
 * A device of the user with its firmware state: centerStatus 1 upgrading, 2 and 3 an upgrade
 * can start, centerResult the new version's notes.
 */
public class GetDeviceUpdateponse implements Serializable {
    private String sn;
    private int isOnline;
    private String deviceImg;
    private String deviceName;
    private String deviceCode;
    private int centerStatus;
    private CenterResult centerResult;

    public String getSn() {
        return sn;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public String getDeviceImg() {
        return deviceImg;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public int getCenterStatus() {
        return centerStatus;
    }

    public CenterResult getCenterResult() {
        return centerResult;
    }

    public static class CenterResult implements Serializable {
        private String updateContent;

        public String getUpdateContent() {
            return updateContent;
        }
    }
}
