package com.tencent.map.geolocation;

/** Part of the Tencent location stand-in (see TencentLocationManager). */
public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
