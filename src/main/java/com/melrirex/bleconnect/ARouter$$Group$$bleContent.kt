/*
 * Maps two bleContent paths to the scan and start activities, and App adds this group under the
 * same name.
 */
package com.melrirex.bleconnect

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.bleconnect.activity.BleScanActivity
import com.melrirex.bleconnect.activity.BleStartActivity

/** The routes of the group "bleContent", as ARouter's compiler would write them. */
class `ARouter$$Group$$bleContent` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Each key equals the path stored in its RouteMeta. No parameter map is given, the
        // priority is -1, and the last value is the same in every entry.
        atlas["/bleContent/activity/scan"] = RouteMeta.build(RouteType.ACTIVITY, BleScanActivity::class.java, "/bleContent/activity/scan", "bleContent", null, -1, Int.MIN_VALUE)
        atlas["/bleContent/activity/start"] = RouteMeta.build(RouteType.ACTIVITY, BleStartActivity::class.java, "/bleContent/activity/start", "bleContent", null, -1, Int.MIN_VALUE)
    }
}
