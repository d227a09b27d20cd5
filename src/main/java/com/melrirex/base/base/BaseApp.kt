/*
 * Application base that publishes itself as appContext, initialises routing and the MQTT client on
 * start, and registers lifecycle callbacks. The companion keeps a stack of activities that
 * addActivity and removeActivity maintain, and exitApp finishes each one not already finishing.
 */
package com.melrirex.base.base

import android.app.Activity
import android.app.Application
import androidx.multidex.MultiDexApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.mqtt.MqttManager
import java.util.Stack

open class BaseApp : MultiDexApplication() {

    companion object {
        private var activityList: Stack<Activity> = Stack()

        lateinit var appContext: Application

        fun addActivity(act: Activity) {
            activityList.add(act)
        }

        fun removeActivity(act: Activity) {
            activityList.remove(act)
        }

        fun getTopActivity(act: Activity): Activity {
            // peek throws EmptyStackException when the stack is empty.
            return activityList.peek()
        }

        fun exitApp() {
            for (activity in activityList) {
                if (activity != null && !activity.isFinishing) activity.finish()
            }
        }

    }

  override fun onCreate() {
    super.onCreate()
    // Assigned first, so code that reads appContext works for everything initialised later in
    // onCreate.
    appContext = this
    // ARouter is initialised here for every package except com.melrirex.superapp.
    if (packageName != "com.melrirex.superapp") {
      initARouter()
    }
    MqttManager.getInstance().initClient(this)
    registerActivityLifecycleCallbacks(ActivityLifecycle())
  }

  /**
   * 初始化 ARouter
   */
  protected fun initARouter() {
    ARouter.init(this)
  }

}
