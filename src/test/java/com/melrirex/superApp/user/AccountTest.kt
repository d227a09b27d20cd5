/*
 * Drives the user module's account screens under Robolectric against the in-process server:
 * password and code login, registration, password reset and change, the account-and-security menu
 * and account deletion. Each test builds an activity, often from a route intent. It types into
 * fields with text and taps with click, then waits with idleUntil until the server's reply has
 * reached the UI. Last, it checks both the screen and server.state. Codes are read straight from
 * server.state.captchas under keys of the form phone/purpose, such as "13911110003/register", so
 * no code delivery is involved.
 */
package com.melrirex.superApp.user

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.toast
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.utils.SpUtil
import com.melrirex.idleUntil
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.superApp.user.activity.AccountSafeActivity
import com.melrirex.superApp.user.activity.ForgetPswActivity
import com.melrirex.superApp.user.activity.LoginRegisterActivity
import com.melrirex.superApp.user.activity.ModifyPwdActivity
import com.melrirex.superApp.user.activity.SetPswActivity
import com.melrirex.superApp.user.activity.UnregisterActivity
import com.melrirex.superApp.user.activity.UserInfoActivity
import com.melrirex.superApp.user.bean.response.UserInfoBean
import com.melrirex.superApp.user.fragment.LoginFragment
import com.melrirex.superApp.user.fragment.RegisterFragment
import com.melrirex.superApp.user.widget.UnregisterDialog
import com.melrirex.supper.basecommon.util.getUserId
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.util.removeUserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric runs each test on a simulated Android framework on the JVM, so activities,
 * fragments, dialogs and toasts are real objects that the tests can drive and inspect directly.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() {
        // Touching server evaluates it at the start of every test, before any screen is built; its
        // value is not used here.
        server
        // The privacy-policy agreement is stored as already given, so screens that read this key
        // behave as for a user who accepted it.
        SpUtil.set("AGREE_PRIVACY_POLICY", true)
        // Router logging is switched on because assertMainAsked falls back to searching the log
        // for the main route's path when no MainActivity was started.
        ARouter.openLog()
    }

    /** The login screen as its route opens it, and the view of its tab's fragment. */
    private fun loginScreen(register: Boolean = false): Pair<LoginRegisterActivity, View> {
        // The activity is built from the intent of its login route rather than from a bare class
        // intent.
        val activity = Robolectric.buildActivity(LoginRegisterActivity::class.java, route("/user/activity_login")).setup().get()
        // Register mode is reached by tapping its tab, as a user would, before the fragment is
        // looked up.
        if (register) click(activity, R.id.tv_register)
        val tag = (if (register) RegisterFragment::class.java else LoginFragment::class.java).name
        // The tab's fragment is found by a tag equal to its class name and appears only after
        // queued work runs, so the lookup waits; requireView on the next line would throw without
        // a view.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        val view = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        // Ticking the agreement checkbox up front lets every form submit; no test here covers the
        // unticked case.
        view.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        return activity to view
    }

    /**
     * Passes only if the stored token maps on the server to this phone's user and the stored user
     * id is that user's id; the !! fails the test when the server has no such user.
     */
    private fun assertLoggedIn(phone: String) {
        val user = server.state.user(phone)!!
        assertEquals(user, server.state.tokens[getUserToken()])
        assertEquals(user.id.toString(), getUserId())
    }

    @Test
    fun passwordLoginShowsTheServersRefusalThenStoresTheLoginAndForgetsTheOldProfile() {
        // account creates a user that is not logged in and has firstLogin false, so a successful
        // password login should not lead to the set-password screen.
        val user = account("13911110001", "right-pw")
        // A profile from an earlier user is put in place so the test can check that a new login
        // drops it.
        UserInfoManager.userInfo = UserInfoBean(nickName = "上一个用户")
        val (activity, login) = loginScreen()
        text(login, R.id.et_phone_login, user.mobile)
        text(login, R.id.et_psw, "wrong-pw")
        click(login, R.id.iv_login)
        // The wrong password is refused with the server's message as a toast, and the screen stays
        // open.
        idleUntil { toast() == "密码错误" }
        assertFalse(activity.isFinishing)

        text(login, R.id.et_psw, "right-pw")
        click(login, R.id.iv_login)
        idleUntil { activity.isFinishing }
        assertLoggedIn(user.mobile)
        // The earlier user's profile is not carried over to the new login.
        assertNull(UserInfoManager.userInfo)
        assertMainAsked()
    }

    @Test
    fun codeLoginOfANewPhoneCountsDownLogsInWithThePrintedCodeThenSetsThePassword() {
        // newPhone removes any user with this phone, so the code login meets a phone with no
        // account.
        val phone = newPhone("13911110002")
        val (activity, login) = loginScreen()
        // Switching to code mode shows the send-code button, which the next lines check.
        click(login, R.id.tv_login_mode)
        val send = login.findViewById<TextView>(R.id.tv_send_code)
        assertEquals(View.VISIBLE, send.visibility)
        text(login, R.id.et_phone_login, phone)
        click(login, R.id.tv_send_code)
        // Sending the code disables the button while the countdown runs.
        idleUntil { !send.isEnabled }
        // After 1500 ms of simulated time, the label must be a number from 50 to 59 followed by
        // the minu_later_send text. A countdown that had not started would fail this match.
        advance(1500)
        assertTrue(send.text.toString().matches(Regex("5\\d" + app.getString(R.string.minu_later_send))))

        // In code mode, the password field takes the code, so the code the server stored under
        // phone/login is typed there.
        text(login, R.id.et_psw, server.state.captchas["$phone/login"]!!)
        click(login, R.id.iv_login)
        idleUntil { activity.isFinishing }
        assertLoggedIn(phone)
        // A new phone's account is on its first login, so the app next asks for a password with
        // SetPswActivity.
        val next = nextStartedActivity()
        assertEquals(SetPswActivity::class.java.name, next.component!!.className)

        // Robolectric records started activities without creating them, so the test builds
        // SetPswActivity itself from the recorded intent.
        val setPsw = Robolectric.buildActivity(SetPswActivity::class.java, next).setup().get()
        text(setPsw, R.id.et_psw, "first-pw")
        click(setPsw, R.id.iv_next)
        idleUntil { setPsw.isFinishing }
        // Saving the first password stores it and clears the first-login flag in one step.
        assertEquals("first-pw" to false, server.state.user(phone)!!.let { it.password to it.firstLogin })
        assertMainAsked()
    }

    @Test
    fun registerWithTheCodeLogsInAndAUsedPhoneIsRefused() {
        val phone = newPhone("13911110003")
        val (activity, register) = loginScreen(register = true)
        text(register, R.id.et_phone, phone)
        click(register, R.id.tv_send_code)
        // The wait is for the server to record the register code, because the next line reads its
        // value.
        idleUntil { server.state.captchas.containsKey("$phone/register") }
        text(register, R.id.et_code, server.state.captchas["$phone/register"]!!)
        text(register, R.id.et_psw, "reg-pw")
        click(register, R.id.iv_register)
        idleUntil { activity.isFinishing }
        assertLoggedIn(phone)
        assertEquals("reg-pw", server.state.user(phone)!!.password)
        assertMainAsked()

        val (again, form) = loginScreen(register = true)
        text(form, R.id.et_phone, phone)
        // The code is arbitrary because the check here is the refusal for a phone that already has
        // an account.
        text(form, R.id.et_code, "123456")
        text(form, R.id.et_psw, "other-pw")
        click(form, R.id.iv_register)
        idleUntil { toast() == "账号已注册" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun forgotPasswordChecksTheRepeatThenChangesThePasswordWithTheCode() {
        val user = account("13911110004", "old-pw")
        val login = loginScreen().second
        click(login, R.id.tv_forget_psw)
        val activity = Robolectric.buildActivity(ForgetPswActivity::class.java, nextStartedActivity()).setup().get()
        text(activity, R.id.et_phone, user.mobile)
        click(activity, R.id.tv_send_code)
        idleUntil { server.state.captchas.containsKey("${user.mobile}/reset_pwd") }
        text(activity, R.id.et_code, server.state.captchas["${user.mobile}/reset_pwd"]!!)
        text(activity, R.id.et_psw, "new-pw")
        // The repeat differs from the new password, so the first confirm must fail.
        text(activity, R.id.et_psw_again, "new-pw2")
        click(activity, R.id.iv_confirm)
        // The mismatch is reported as the pwd_different string, and the screen stays open for a
        // second try.
        idleUntil { toast() == app.getString(R.string.pwd_different) }

        text(activity, R.id.et_psw_again, "new-pw")
        click(activity, R.id.iv_confirm)
        idleUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.modify_success), toast())
        assertEquals("new-pw", user.password)
    }

    @Test
    fun changePasswordShowsAWrongOldPasswordAndSavesTheRightOne() {
        val user = loggedIn("13911110005", "old-pw")
        val activity = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        text(activity, R.id.et_old_pwd, "bad-pw")
        text(activity, R.id.et_new_pwd, "new-pw")
        text(activity, R.id.et_new_pwd_again, "new-pw")
        click(activity, R.id.tv_right)
        idleUntil { toast() == "原密码错误" }
        assertFalse(activity.isFinishing)

        Thread.sleep(600) // past the fast-click guard
        text(activity, R.id.et_old_pwd, "old-pw")
        click(activity, R.id.tv_right)
        idleUntil { activity.isFinishing }
        assertEquals("new-pw", user.password)
    }

    @Test
    fun accountAndSecuritySendsALoggedOutUserToLoginAndOpensEachScreenOtherwise() {
        // Clearing the stored login makes the menu see a logged-out user.
        removeUserInfo()
        val intent = route("/user/activity/accountSafe")
        val activity = Robolectric.buildActivity(AccountSafeActivity::class.java, intent).setup().get()
        // While logged out, the account row starts the login screen and shows a please-log-in
        // toast instead of its own screen.
        click(activity, R.id.accountLL)
        assertEquals(LoginRegisterActivity::class.java.name, nextStartedActivity().component!!.className)
        assertEquals("未登录请登录", toast())

        loggedIn("13911110006")
        // After logging in on the same activity, each row is tapped in turn, and the class of the
        // screen it started is collected in tap order.
        val opened = listOf(R.id.accountLL, R.id.changePwdLL, R.id.unreigsetLL).map {
            click(activity, it)
            nextStartedActivity().component!!.className
        }
        assertEquals(listOf(UserInfoActivity::class.java, ModifyPwdActivity::class.java, UnregisterActivity::class.java).map { it.name }, opened)
    }

    @Test
    fun deleteAccountAfterConfirmingLogsOutAndOpensMain() {
        val user = loggedIn("13911110007")
        UserInfoManager.userInfo = UserInfoBean(userId = user.id.toString())
        var posted: String? = null
        // observeForever needs no lifecycle owner, so posted captures whatever the app sends on
        // the log_out channel during the test.
        LiveEventBus.get("log_out", String::class.java).observeForever { posted = it }
        val activity = Robolectric.buildActivity(UnregisterActivity::class.java).setup().get()
        click(activity, R.id.tv_confirm)
        // The confirm button only asks first; the account is deleted after the dialog's tv_update
        // button is tapped.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is UnregisterDialog && dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_update).performClick()
        idleUntil { activity.isFinishing }
        // Deletion removes the user on the server, empties the stored token, drops the cached
        // profile and posts "1" on log_out.
        assertNull(server.state.user(user.mobile))
        assertEquals("", getUserToken())
        assertNull(UserInfoManager.userInfo)
        assertEquals("1", posted)
        assertMainAsked()
    }
}
