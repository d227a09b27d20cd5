package com.melrirex

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.melrirex.superApp.App
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The start, not a test (the normal test run leaves it out): the app's own Application and its
 * launcher MainActivity in Robolectric, against the stub server on this machine (its own, or the one
 * that `-Dapi.service` names), and what the home screen then shows. Run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class Start {
    @Test
    fun start() {
        val url = System.getProperty("api.service") ?: server.url
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tip = main.findViewById<TextView>(R.id.tv_home_tip)
        idleUntil(10000) { tip.text.isNotEmpty() }
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        println("Home screen, against the server at $url")
        println("  tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text.toString() })
        println("  tip of the day: ${tip.text}")
        if (main.findViewById<View>(R.id.group_un_login).visibility == View.VISIBLE) println("  not logged in: the login button shows")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("  update offered: " + dialog.findViewById<TextView>(com.melrirex.supper.basecommon.R.id.tv_content)?.text)
        }
    }
}
