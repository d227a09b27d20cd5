/*
 * Registers one activity route, the name editor, for group "wifiNet". That group name differs from
 * "wifi_net", so these paths are looked up apart from the scanning and connect routes.
 */
package com.melrirex.superihoco.wifinet

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.superihoco.wifinet.activity.EditNameActivity

/** The routes of the group "wifiNet", as ARouter's compiler would write them. */
class `ARouter$$Group$$wifiNet` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/wifiNet/activity/editName"] = RouteMeta.build(RouteType.ACTIVITY, EditNameActivity::class.java, "/wifiNet/activity/editName", "wifiNet", null, -1, Int.MIN_VALUE)
    }
}
