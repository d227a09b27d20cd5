package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** Part of the Tencent search stand-in (see TencentSearch): a keyword search around a point. */
public class SearchParam {
    public final String keyword;
    public final LatLng center;

    public SearchParam(String keyword, LatLng center) {
        this.keyword = keyword;
        this.center = center;
    }
}
