package com.tencent.map.geolocation;

/**
 * Part of the Tencent location stand-in (see TencentLocationManager): a fix. The stand-in's fixes
 * come from android.location and carry no address, so province, city and district are null.
 */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
