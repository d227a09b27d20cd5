/*
 * Puts nine routes of the scenes group into the table passed in: one fragment and eight
 * activities, so navigation by path can find the class to open. The local add helper builds every
 * entry with the group name scenes and the same remaining arguments, keyed by its path. A path
 * given twice would therefore keep only the later class.
 */
package com.melrirex.scenes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.scenes.activity.DeviceShareActivity
import com.melrirex.scenes.activity.DeviceShareManagerActivity
import com.melrirex.scenes.activity.DeviceShareUserListActivity
import com.melrirex.scenes.activity.DeviceUpdateDescActivity
import com.melrirex.scenes.activity.DeviceUpdateListActivity
import com.melrirex.scenes.activity.HealthyKnowledgeListActivity
import com.melrirex.scenes.activity.LocationMapActivity
import com.melrirex.scenes.activity.ShopListActivity
import com.melrirex.scenes.fragment.SecenesMainFragment

/** The routes of the group "scenes", as ARouter's compiler would write them. */
class `ARouter$$Group$$scenes` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Uses the path as both the map key and the RouteMeta path, so the two cannot drift apart.
        fun add(type: RouteType, cls: Class<*>, path: String) {
            atlas[path] = RouteMeta.build(type, cls, path, "scenes", null, -1, Int.MIN_VALUE)
        }
        add(RouteType.FRAGMENT, SecenesMainFragment::class.java, "/scenes/fragment/main")
        add(RouteType.ACTIVITY, LocationMapActivity::class.java, "/scenes/health/activity/locationmap")
        add(RouteType.ACTIVITY, ShopListActivity::class.java, "/scenes/shop/activity/shopinfo")
        add(RouteType.ACTIVITY, HealthyKnowledgeListActivity::class.java, "/scenes/health/activity/healthlist")
        add(RouteType.ACTIVITY, DeviceShareActivity::class.java, "/scenes/deviceshare/activity/deviceshare")
        // This key differs from the one above only by its capital S, and keys are compared
        // exactly, so these stay two routes to two different activities.
        add(RouteType.ACTIVITY, DeviceShareUserListActivity::class.java, "/scenes/deviceshare/activity/deviceShare")
        add(RouteType.ACTIVITY, DeviceShareManagerActivity::class.java, "/scenes/deviceshare/activity/deviceManager")
        add(RouteType.ACTIVITY, DeviceUpdateListActivity::class.java, "/scenes/deviceshare/activity/deviceUpdate")
        add(RouteType.ACTIVITY, DeviceUpdateDescActivity::class.java, "/scenes/deviceshare/activity/deviceUpdateinfo")
    }
}
