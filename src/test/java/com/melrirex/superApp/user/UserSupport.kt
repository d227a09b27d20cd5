package com.melrirex.superApp.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.melrirex.app
import com.melrirex.server
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.User

fun text(root: View, id: Int, value: String) = root.findViewById<EditText>(id).setText(value)

fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

/** A phone with no account on the server yet. */
fun newPhone(phone: String): String = phone.also { p -> server.state.user(p)?.let { server.state.users.remove(it) } }

/** An account on the server that is not logged in on the app. */
fun account(phone: String, password: String): User =
    server.state.addUser(newPhone(phone), password).apply { firstLogin = false }

/**
 * The app asked for the main screen: MainActivity starts once its route is in the build (issue 8);
 * until then ARouter logs (ARouter.openLog) that no route matches the path.
 */
fun assertMainAsked() {
    val started = shadowOf(app).nextStartedActivity
    assertTrue(started?.component?.className == "com.melrirex.superApp.main.activity.MainActivity" ||
        ShadowLog.getLogs().any { it.msg.orEmpty().contains("[/main/activity_main]") })
}
