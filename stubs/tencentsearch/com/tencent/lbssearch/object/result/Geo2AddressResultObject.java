package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;

import java.util.List;

/** Part of the Tencent search stand-in (see TencentSearch): the region of a point and places near it. */
public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result = new ReverseAddressResult();

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info = new AdInfo();
        public List<Poi> pois;
    }

    public static class AdInfo {
        public String province;
        public String city;
        public String district;
        public String city_code;
    }
}
