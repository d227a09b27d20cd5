/*
 * Adds eleven route groups to ARouter by hand at start-up. Each group goes in under the name its
 * own entries carry, so a path lookup can reach every screen listed in the group objects.
 */
package com.melrirex.superApp

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.melrirex.base.base.BaseApp
import com.melrirex.superApp.main.`ARouter$$Group$$main`
import com.melrirex.scenes.`ARouter$$Group$$scenes`
import com.melrirex.shop.`ARouter$$Group$$shop`
import com.melrirex.superihoco.info.`ARouter$$Group$$info`
import com.melrirex.superihoco.service.`ARouter$$Group$$service`
import com.melrirex.superApp.user.`ARouter$$Group$$user`
import com.melrirex.bleconnect.`ARouter$$Group$$bleContent`
import com.melrirex.superihoco.wifinet.`ARouter$$Group$$wifiNet`
import com.melrirex.superihoco.wifinet.`ARouter$$Group$$wifi_net`
import com.melrirex.supper.basecommon.`ARouter$$Group$$common`

/**
 * The app's Application. BaseApp leaves ARouter to this package: its route groups are registered
 * here, ARouter's own group first, and then ARouter starts.
 */
open class App : BaseApp() {
    override fun onCreate() {
        // BaseApp's own start-up runs first, before any route is added.
        super.onCreate()
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        // The name given must match the group string inside that group's RouteMeta entries, as the
        // scenes, shop, main, user and bleContent groups show.
        LogisticsCenter.addRouteGroupDynamic("common", `ARouter$$Group$$common`())
        LogisticsCenter.addRouteGroupDynamic("main", `ARouter$$Group$$main`())
        LogisticsCenter.addRouteGroupDynamic("info", `ARouter$$Group$$info`())
        LogisticsCenter.addRouteGroupDynamic("service", `ARouter$$Group$$service`())
        LogisticsCenter.addRouteGroupDynamic("user", `ARouter$$Group$$user`())
        LogisticsCenter.addRouteGroupDynamic("scenes", `ARouter$$Group$$scenes`())
        LogisticsCenter.addRouteGroupDynamic("shop", `ARouter$$Group$$shop`())
        // wifi_net and wifiNet are two distinct names, each bound to its own group class.
        LogisticsCenter.addRouteGroupDynamic("wifi_net", `ARouter$$Group$$wifi_net`())
        LogisticsCenter.addRouteGroupDynamic("wifiNet", `ARouter$$Group$$wifiNet`())
        LogisticsCenter.addRouteGroupDynamic("bleContent", `ARouter$$Group$$bleContent`())
        // Inherited from BaseApp; it comes after every add, so all the groups are in place when it
        // runs.
        initARouter()
    }
}
