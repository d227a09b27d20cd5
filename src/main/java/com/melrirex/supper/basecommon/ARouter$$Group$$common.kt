/*
 * Registers the activity routes of group "common": a web page, a simpler web page and the update
 * screen. Each key repeats the path passed to RouteMeta.build and begins with "/common", the group
 * the router looks them up under.
 */
package com.melrirex.supper.basecommon

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.melrirex.supper.basecommon.activity.UpdateActivity
import com.melrirex.supper.basecommon.activity.WebViewActivity

/** The routes of the group "common", as ARouter's compiler would write them. */
class `ARouter$$Group$$common` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/common/activity_web"] = RouteMeta.build(RouteType.ACTIVITY, WebViewActivity::class.java, "/common/activity_web", "common", null, -1, Int.MIN_VALUE)
        atlas["/common/activity_simple_web"] = RouteMeta.build(RouteType.ACTIVITY, SimpleWebActivity::class.java, "/common/activity_simple_web", "common", null, -1, Int.MIN_VALUE)
        atlas["/common/activity_update"] = RouteMeta.build(RouteType.ACTIVITY, UpdateActivity::class.java, "/common/activity_update", "common", null, -1, Int.MIN_VALUE)
    }
}
