package com.melrirex.superApp

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Robolectric makes a new Application for each test in one process, while ARouter starts only
 * once per process and keeps the first one. This test-only Application (Robolectric picks it by
 * its name) lets the app's own App start ARouter again on each new Application.
 */
class TestApp : App() {
    override fun onCreate() {
        ARouter::class.java.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("hasInit")
            .apply { isAccessible = true }.setBoolean(null, false)
        super.onCreate()
    }
}
