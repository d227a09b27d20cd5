/*
 * Maps the main group's two paths to the main activity and the home fragment, and App adds this
 * group under the name main.
 */
package com.melrirex.superApp.main

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.superApp.main.activity.MainActivity
import com.melrirex.superApp.main.fragment.HomeFragment

/** The routes of the group "main", as ARouter's compiler would write them. */
class `ARouter$$Group$$main` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // These paths use an underscore after the group, not a further slash, and callers must use
        // them exactly as written.
        atlas["/main/activity_main"] = RouteMeta.build(RouteType.ACTIVITY, MainActivity::class.java, "/main/activity_main", "main", null, -1, Int.MIN_VALUE)
        atlas["/main/fragment_main"] = RouteMeta.build(RouteType.FRAGMENT, HomeFragment::class.java, "/main/fragment_main", "main", null, -1, Int.MIN_VALUE)
    }
}
