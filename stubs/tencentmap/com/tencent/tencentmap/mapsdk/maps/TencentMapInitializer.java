package com.tencent.tencentmap.mapsdk.maps;

/** Part of the stand-in for Tencent's map SDK: the privacy consent, which gates nothing here. */
public class TencentMapInitializer {
    public static void setAgreePrivacy(boolean agree) {
    }
}
