package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * Part of the stand-in for Tencent's map SDK, which no registry serves: a point on the map.
 */
public class LatLng {
    public double latitude;
    public double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
