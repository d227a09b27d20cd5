/*
 * Maps the shop group's two paths, one to a fragment and one to a web-view activity, into the
 * table App fills for this group.
 */
package com.melrirex.shop

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.shop.fragment.ShopFragment

/** The routes of the group "shop", as ARouter's compiler would write them. */
class `ARouter$$Group$$shop` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/shop/fragment/main"] = RouteMeta.build(RouteType.FRAGMENT, ShopFragment::class.java, "/shop/fragment/main", "shop", null, -1, Int.MIN_VALUE)
        // ShopWebViewActivity is named without an import, so it sits in the package
        // com.melrirex.shop itself.
        atlas["/shop/activity/web"] = RouteMeta.build(RouteType.ACTIVITY, ShopWebViewActivity::class.java, "/shop/activity/web", "shop", null, -1, Int.MIN_VALUE)
    }
}
