/*
 * Registers four activity routes for group "wifi_net": network setup, QR connect and two QR
 * scanning screens. Each key repeats its path and begins with the group name.
 */
package com.melrirex.superihoco.wifinet

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.superihoco.wifinet.activity.QRCodeScanActivity
import com.melrirex.superihoco.wifinet.activity.QrCodeConnectActivity
import com.melrirex.superihoco.wifinet.activity.ScanQrCodeActivity
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity

/** The routes of the group "wifi_net", as ARouter's compiler would write them. */
class `ARouter$$Group$$wifi_net` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/wifi_net/activity_wifi_net"] = RouteMeta.build(RouteType.ACTIVITY, WifiNetActivity::class.java, "/wifi_net/activity_wifi_net", "wifi_net", null, -1, Int.MIN_VALUE)
        atlas["/wifi_net/activity_qr_code_connect"] = RouteMeta.build(RouteType.ACTIVITY, QrCodeConnectActivity::class.java, "/wifi_net/activity_qr_code_connect", "wifi_net", null, -1, Int.MIN_VALUE)
        // Paths are case-sensitive map keys: this upper-case path and the lower-case scan path
        // below name different activities, so callers must match the casing exactly.
        atlas["/wifi_net/activity_QR_CODE_SCAN"] = RouteMeta.build(RouteType.ACTIVITY, QRCodeScanActivity::class.java, "/wifi_net/activity_QR_CODE_SCAN", "wifi_net", null, -1, Int.MIN_VALUE)
        atlas["/wifi_net/activity_scan_qr_code"] = RouteMeta.build(RouteType.ACTIVITY, ScanQrCodeActivity::class.java, "/wifi_net/activity_scan_qr_code", "wifi_net", null, -1, Int.MIN_VALUE)
    }
}
