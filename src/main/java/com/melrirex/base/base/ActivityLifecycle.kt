package com.melrirex.base.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps BaseApp's activity stack in step with the activities that live, for exitApp and the top
 * activity.
 */
class ActivityLifecycle : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        BaseApp.addActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        BaseApp.removeActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
