package com.tencent.lbssearch.httpresponse;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** Part of the Tencent search stand-in (see TencentSearch): a place near a reverse-geocoded point. */
public class Poi {
    public String title;
    public String address;
    public LatLng latLng;
    public double _distance;
}
