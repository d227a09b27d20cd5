/*
 * Fills the router's path-to-metadata map for group "info" with one fragment route and one
 * activity route. Each key repeats the path passed to RouteMeta.build, and the group argument
 * equals the path's first segment, which the router uses to find this group.
 */
package com.melrirex.superihoco.info

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.superihoco.info.activity.InfoDetailActivity
import com.melrirex.superihoco.info.fragment.InfoFragment

/** The routes of the group "info", as ARouter's compiler would write them. */
class `ARouter$$Group$$info` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/info/fragment_info"] = RouteMeta.build(RouteType.FRAGMENT, InfoFragment::class.java, "/info/fragment_info", "info", null, -1, Int.MIN_VALUE)
        atlas["/info/activity_info_detail"] = RouteMeta.build(RouteType.ACTIVITY, InfoDetailActivity::class.java, "/info/activity_info_detail", "info", null, -1, Int.MIN_VALUE)
    }
}
