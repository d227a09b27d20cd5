package com.tencent.tencentmap.mapsdk.maps.model;

/** Part of the stand-in for Tencent's map SDK: the point the camera looks at, and its zoom, tilt and bearing. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition(" + target.latitude + "," + target.longitude + ", zoom " + zoom + ")";
    }
}
