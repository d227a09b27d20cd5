/*
 * Fills the router's path-to-metadata map for group "service" with the service hub fragment and
 * ServiceCommonActivity. Keys repeat the paths given to RouteMeta.build and begin with the group
 * name, which the router uses to find this group.
 */
package com.melrirex.superihoco.service

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.superihoco.service.activity.ServiceCommonActivity
import com.melrirex.superihoco.service.fragment.ServiceFragment

/** The routes of the group "service", as ARouter's compiler would write them. */
class `ARouter$$Group$$service` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/service/fragment_service"] = RouteMeta.build(RouteType.FRAGMENT, ServiceFragment::class.java, "/service/fragment_service", "service", null, -1, Int.MIN_VALUE)
        atlas["/service/activity/common"] = RouteMeta.build(RouteType.ACTIVITY, ServiceCommonActivity::class.java, "/service/activity/common", "service", null, -1, Int.MIN_VALUE)
    }
}
