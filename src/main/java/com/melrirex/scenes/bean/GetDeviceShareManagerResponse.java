/*
 * Holds one device with its share list as read from a server reply. The nested SharedUserBean
 * carries one user's details and an access flag, and that flag is the only field with a setter, so
 * a list can flip it in place after a change. Both classes are Serializable, so they can be put
 * into an Intent or a Bundle.
 */
package com.melrirex.scenes.bean;

import java.io.Serializable;
import java.util.List;

/** One of the owner's devices with the users it is shared with. */
public class GetDeviceShareManagerResponse implements Serializable {
    private String sn;
    private String userDeviceName;
    private String deviceTypeImg;
    private int sharedTotal;
    private List<SharedUserBean> sharedUser;

    public String getSn() {
        return sn;
    }

    public String getUserDeviceName() {
        return userDeviceName;
    }

    public String getDeviceTypeImg() {
        return deviceTypeImg;
    }

    public int getSharedTotal() {
        return sharedTotal;
    }

    public List<SharedUserBean> getSharedUser() {
        return sharedUser;
    }

    /** A user the device is shared with; deviceStatus 0 restricts the device, 1 allows it. */
    public static class SharedUserBean implements Serializable {
        private int userDeviceId;
        private int deviceStatus;
        private String userAvatar;
        private String userNickName;
        private String userMobile;

        public int getUserDeviceId() {
            return userDeviceId;
        }

        public int getDeviceStatus() {
            return deviceStatus;
        }

        /**
         * Lets a screen update the flag on the object it already holds instead of building a new
         * bean.
         */
        public void setDeviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public String getUserMobile() {
            return userMobile;
        }
    }
}
