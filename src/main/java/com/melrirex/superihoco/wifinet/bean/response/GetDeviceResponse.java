/*
 * Mutable holder for a device description, with one Integer identifier and ten string properties,
 * each with a getter and setter that store and return values unchanged.
 */
package com.melrirex.superihoco.wifinet.bean.response;

public class GetDeviceResponse {

    /**
     * The id is a boxed Integer, so it is null when unset, and unboxing it to int while null
     * throws NullPointerException.
     */
    private Integer id;
    /**
     * Every String field is likewise null until its setter runs.
     */
    private String name;
    private String code;
    private String imgUrl;
    private String bluetoothRules;
    private String netMethod;
    private String controlType;
    private String wifiRules;
    private String h5Path;
    private String netTips;
    private String netImg;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBluetoothRules() {
        return bluetoothRules;
    }

    public void setBluetoothRules(String bluetoothRules) {
        this.bluetoothRules = bluetoothRules;
    }

    public String getNetMethod() {
        return netMethod;
    }

    public void setNetMethod(String netMethod) {
        this.netMethod = netMethod;
    }

    /**
     * Accessor order here differs from the field declaration order, which has no effect on
     * behaviour.
     */
    public String getWifiRules() {
        return wifiRules;
    }

    public void setWifiRules(String wifiRules) {
        this.wifiRules = wifiRules;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getH5Path() {
        return h5Path;
    }

    public void setH5Path(String h5Path) {
        this.h5Path = h5Path;
    }

    public String getNetTips() {
        return netTips;
    }

    public void setNetTips(String netTips) {
        this.netTips = netTips;
    }

    public String getNetImg() {
        return netImg;
    }

    /**
     * Setters perform no checks, so empty or null strings are stored as given.
     */
    public void setNetImg(String netImg) {
        this.netImg = netImg;
    }
}
