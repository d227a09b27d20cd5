package com.melrirex.superApp

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.melrirex.base.base.BaseApp

/**
 * The app's Application. BaseApp leaves ARouter to this package: its route groups are registered
 * here, ARouter's own group first, and then ARouter starts.
 */
class App : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        initARouter()
    }
}
