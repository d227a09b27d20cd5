package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** Part of the Tencent search stand-in (see TencentSearch): a reverse-geocoding request. */
public class Geo2AddressParam {
    public final LatLng location;
    public boolean getPoi;
    public PoiOptions poiOptions = new PoiOptions();

    public Geo2AddressParam(LatLng location) {
        this.location = location;
    }

    public Geo2AddressParam getPoi(boolean getPoi) {
        this.getPoi = getPoi;
        return this;
    }

    public Geo2AddressParam setPoiOptions(PoiOptions options) {
        this.poiOptions = options;
        return this;
    }

    /** How far around the point places are listed, in metres. */
    public static class PoiOptions {
        public int radius = 1000;
        public int policy;

        public PoiOptions setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public PoiOptions setPolicy(int policy) {
            this.policy = policy;
            return this;
        }
    }
}
