/*
 * Fills the table with the user group's seven routes, one fragment and six activities, each keyed
 * by the path it stores, and App adds this group under the name user. Every entry passes the same
 * trailing arguments: no parameter map, priority -1 and a fixed last value.
 */
package com.melrirex.superApp.user

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.melrirex.superApp.user.activity.AboutUsActivity
import com.melrirex.superApp.user.activity.AccountSafeActivity
import com.melrirex.superApp.user.activity.LoginRegisterActivity
import com.melrirex.superApp.user.activity.MessageActivity
import com.melrirex.superApp.user.activity.UserSettingActivity
import com.melrirex.superApp.user.activity.UserSuggestActivity
import com.melrirex.superApp.user.fragment.UserFragment

/** The routes of the group "user", as ARouter's compiler would write them. */
class `ARouter$$Group$$user` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Login and the user fragment use underscore paths, while the other five use activity/
        // with a slash, so a caller cannot build one form from the other.
        atlas["/user/activity_login"] = RouteMeta.build(RouteType.ACTIVITY, LoginRegisterActivity::class.java, "/user/activity_login", "user", null, -1, Int.MIN_VALUE)
        atlas["/user/fragment_user"] = RouteMeta.build(RouteType.FRAGMENT, UserFragment::class.java, "/user/fragment_user", "user", null, -1, Int.MIN_VALUE)
        atlas["/user/activity/suggest"] = RouteMeta.build(RouteType.ACTIVITY, UserSuggestActivity::class.java, "/user/activity/suggest", "user", null, -1, Int.MIN_VALUE)
        atlas["/user/activity/accountSafe"] = RouteMeta.build(RouteType.ACTIVITY, AccountSafeActivity::class.java, "/user/activity/accountSafe", "user", null, -1, Int.MIN_VALUE)
        atlas["/user/activity/message"] = RouteMeta.build(RouteType.ACTIVITY, MessageActivity::class.java, "/user/activity/message", "user", null, -1, Int.MIN_VALUE)
        // The path reads aboutAs while the class is AboutUsActivity; navigation must use the path
        // as written.
        atlas["/user/activity/aboutAs"] = RouteMeta.build(RouteType.ACTIVITY, AboutUsActivity::class.java, "/user/activity/aboutAs", "user", null, -1, Int.MIN_VALUE)
        atlas["/user/activity/setting"] = RouteMeta.build(RouteType.ACTIVITY, UserSettingActivity::class.java, "/user/activity/setting", "user", null, -1, Int.MIN_VALUE)
    }
}
