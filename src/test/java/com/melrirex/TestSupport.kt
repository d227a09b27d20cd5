package com.melrirex

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.utils.SpUtil
import com.melrirex.superApp.App
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.User
import java.time.Duration

/** The stub server, started once for the test run on this machine, with the app pointed at it. */
val server: StubServer by lazy {
    StubServer().start().also { System.setProperty("api.service", it.url) }
}

val app: App get() = RuntimeEnvironment.getApplication() as App

/** Runs the main looper until the condition holds; server replies arrive on other threads. */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not reached in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/**
 * PictureSelector opens nothing within 800 ms of its last open by the app's clock, which starts again
 * in each test; this forgets the open that an earlier test left, as a fresh app run would.
 */
fun pickerNotJustOpened() =
    com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)

/** Lets the app's clock run on, firing what was posted for later. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the app's clock on in steps until the condition holds; sockets and the server answer on other threads. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("condition not reached; toast " + toast())
        advance(100)
        Thread.sleep(5)
    }
}

/** The latest toast's text, also for utilcode's ToastUtils, which shows its text in its own view. */
fun toast(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    val view = ShadowToast.getLatestToast()?.view
    return view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
}

/** Follows an ARouter route as the app does, and gives the activity intent it started. */
fun route(path: String, build: com.alibaba.android.arouter.facade.Postcard.() -> Unit = {}): Intent {
    ARouter.getInstance().build(path).apply(build).navigation()
    return nextStartedActivity()
}

fun nextStartedActivity(): Intent {
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity was started")
}

/** An account on the server, logged in on the app as a successful login leaves it. */
fun loggedIn(phone: String, password: String = "secret123"): User {
    server.state.user(phone)?.let { server.state.users.remove(it) }
    val user = server.state.addUser(phone, password).apply { firstLogin = false }
    SpUtil.set("user_token", server.state.login(user))
    SpUtil.set("user_id", user.id.toString())
    SpUtil.set("com.melrirex.superApp.user.user", com.melrirex.base.bean.UserBean(user.id.toString(), phone))
    return user
}
