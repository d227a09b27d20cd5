package com.melrirex.supper.basecommon.util

import com.tencent.lbssearch.`object`.param.SearchParam
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

object TencentMapUtils {
    /**
     * A keyword search for places around the given point.
     */
    fun createSearchParam(keyword: String, latitude: Double, longitude: Double): SearchParam =
        SearchParam(keyword, LatLng(latitude, longitude))
}
