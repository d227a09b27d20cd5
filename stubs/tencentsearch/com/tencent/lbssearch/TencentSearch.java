/*
 * Answers reverse-geocoding and keyword requests from the fixed PLACES table: both requests sort
 * every place by distance from the request point; geo2address takes the region of the nearest
 * place, or fails beyond 50 km, and lists the places inside the radius; search keeps the places
 * whose name or built address contains the keyword; and each answer is posted to the main looper
 * rather than delivered inside the call.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Tencent's place search SDK (com.tencent.lbssearch), which no registry serves:
 * reverse geocoding and keyword search are computed from the small table of places below, and
 * answered on the main thread. The region codes are those of the app's server.
 */
public class TencentSearch {
    /** Farther than this from every known place, a point has no region. */
    private static final double MAX_REGION_DISTANCE = 50000;

    private static final Object[][] PLACES = {
            {"深圳湾公园", "滨海大道", 22.5196, 113.9504, "广东省", "深圳市", "南山区", "440300"},
            {"深圳大学", "南海大道3688号", 22.5333, 113.9360, "广东省", "深圳市", "南山区", "440300"},
            {"海岸城购物中心", "文心五路33号", 22.5170, 113.9370, "广东省", "深圳市", "南山区", "440300"},
            {"市民中心", "福中三路", 22.5431, 114.0579, "广东省", "深圳市", "福田区", "440300"},
            {"福田口岸", "福强路", 22.5150, 114.0670, "广东省", "深圳市", "福田区", "440300"},
            {"广州塔", "阅江西路222号", 23.1064, 113.3245, "广东省", "广州市", "海珠区", "440100"},
            {"天河城", "天河路208号", 23.1330, 113.3240, "广东省", "广州市", "天河区", "440100"},
            {"天安门广场", "东长安街", 39.9055, 116.3976, "北京市", "北京市", "东城区", "110100"},
            {"国家体育场", "国家体育场南路1号", 39.9929, 116.3965, "北京市", "北京市", "朝阳区", "110100"},
            {"中关村", "中关村大街", 39.9834, 116.3160, "北京市", "北京市", "海淀区", "110100"},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    private static double distance(LatLng from, Object[] place) {
        return TencentLocationUtils.distanceBetween(from.latitude, from.longitude, (double) place[2], (double) place[3]);
    }

    private static String address(Object[] place) {
        return place[4].equals(place[5]) ? place[5] + "" + place[6] + place[1] : place[4] + "" + place[5] + place[6] + place[1];
    }

    private static List<Object[]> byDistance(final LatLng from) {
        List<Object[]> places = new ArrayList<>();
        for (Object[] place : PLACES) places.add(place);
        places.sort(Comparator.comparingDouble(place -> distance(from, place)));
        return places;
    }

    /** The region of the nearest known place, and the places within the radius, nearest first. */
    public void geo2address(Geo2AddressParam param, HttpResponseListener<BaseObject> listener) {
        List<Object[]> places = byDistance(param.location);
        Object[] nearest = places.get(0);
        if (distance(param.location, nearest) > MAX_REGION_DISTANCE) {
            handler.post(() -> listener.onFailure(348, "no region at this point", null));
            return;
        }
        Geo2AddressResultObject result = new Geo2AddressResultObject();
        result.result.address = address(nearest);
        result.result.ad_info.province = (String) nearest[4];
        result.result.ad_info.city = (String) nearest[5];
        result.result.ad_info.district = (String) nearest[6];
        result.result.ad_info.city_code = (String) nearest[7];
        result.result.pois = new ArrayList<>();
        for (Object[] place : places) {
            double d = distance(param.location, place);
            if (!param.getPoi || d > param.poiOptions.radius) continue;
            Poi poi = new Poi();
            poi.title = (String) place[0];
            poi.address = address(place);
            poi.latLng = new LatLng((double) place[2], (double) place[3]);
            poi._distance = d;
            result.result.pois.add(poi);
        }
        handler.post(() -> listener.onSuccess(0, result));
    }

    /** The places whose name or address holds the keyword, nearest to the centre first. */
    public void search(SearchParam param, HttpResponseListener<BaseObject> listener) {
        SearchResultObject result = new SearchResultObject();
        result.data = new ArrayList<>();
        for (Object[] place : byDistance(param.center)) {
            if (!((String) place[0]).contains(param.keyword) && !address(place).contains(param.keyword)) continue;
            SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
            data.title = (String) place[0];
            data.address = address(place);
            data.latLng = new LatLng((double) place[2], (double) place[3]);
            data._distance = distance(param.center, place);
            result.data.add(data);
        }
        handler.post(() -> listener.onSuccess(0, result));
    }
}
