/*
 * Each public method writes a map app's own URI scheme for driving to lat,lon, with the place name
 * URL-encoded, and open sends it as ACTION_VIEW pinned to that app's package. Pinning makes a
 * missing app throw ActivityNotFoundException, which becomes a toast naming the app.
 */
package com.melrirex.supper.basecommon.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melrirex.base.utils.ToastUtil

/**
 * Driving directions to a place in one of the map apps; a toast tells when that app is missing.
 */
object NavigationUtil {

    fun toGodeMNavigation(context: Context, lat: String, lon: String, name: String) {
        open(context, "高德地图", "com.autonavi.minimap",
            "androidamap://route?sourceApplication=${context.packageName}&dlat=$lat&dlon=$lon&dname=${Uri.encode(name)}&dev=0&t=0")
    }

    fun toTencentNavigation(context: Context, lat: String, lon: String, name: String) {
        open(context, "腾讯地图", "com.tencent.map",
            "qqmap://map/routeplan?type=drive&to=${Uri.encode(name)}&tocoord=$lat,$lon&referer=${context.packageName}")
    }

    fun toBaiduNavigation(context: Context, lat: String, lon: String, name: String) {
        // coord_type=gcj02 declares the coordinates as GCJ-02.
        open(context, "百度地图", "com.baidu.BaiduMap",
            "baidumap://map/direction?destination=latlng:$lat,$lon|name:${Uri.encode(name)}&coord_type=gcj02&mode=driving")
    }

    private fun open(context: Context, appName: String, packageName: String, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        // Outside an Activity, startActivity needs NEW_TASK, or it throws.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showToast("请先安装$appName")
        }
    }
}
