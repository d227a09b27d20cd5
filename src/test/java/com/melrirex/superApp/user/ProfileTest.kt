/*
 * Drives the user module's profile, settings, about, feedback, message and user-tab screens, plus
 * the debug screen, under Robolectric against the in-process server. Most tests log a user in and
 * seed UserInfoManager.userInfo with profileOf. They build a screen and act on it through its
 * views, or by calling adapter, picker and wheel listeners directly. Then idleUntil waits until
 * the server's User and the screen agree. pick drives the base module's NumberPickerView dialogs,
 * and image writes a small temporary file for picker results. The two web helpers reduce an
 * expected and a started web-page intent to the same list shape.
 */
package com.melrirex.superApp.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.melrirex.toast
import com.melrirex.waitFor
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.adapter.GridImageAdapter
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.idleUntil
import com.melrirex.loggedIn
import com.melrirex.pickerNotJustOpened
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.superApp.user.activity.AboutUsActivity
import com.melrirex.superApp.user.activity.AccountSafeActivity
import com.melrirex.superApp.user.activity.LoginRegisterActivity
import com.melrirex.superApp.user.activity.MessageActivity
import com.melrirex.superApp.user.activity.NickEditActivity
import com.melrirex.superApp.user.activity.TestActivity
import com.melrirex.superApp.user.activity.UserInfoActivity
import com.melrirex.superApp.user.activity.UserSettingActivity
import com.melrirex.superApp.user.activity.UserSuggestActivity
import com.melrirex.superApp.user.adapter.MessageListAdapter
import com.melrirex.superApp.user.bean.response.UserInfoBean
import com.melrirex.superApp.user.fragment.TestFragment
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.util.removeUserInfo
import com.melrirex.supper.basecommon.widget.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Share
import stubserver.User
import stubserver.UserDevice
import stubserver.avatars
import stubserver.serviceInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Seeds the cached profile with the user's id and nickname, which the profile screens read
     * from UserInfoManager.
     */
    private fun profileOf(user: User) {
        UserInfoManager.userInfo = UserInfoBean(userId = user.id.toString(), nickName = user.nickName)
    }

    /**
     * Each row id names a container whose tv_item_value child holds the shown value; this returns
     * that text.
     */
    private fun value(activity: Activity, item: Int): String =
        activity.findViewById<View>(item).findViewById<TextView>(R.id.tv_item_value).text.toString()

    /** Opens the row's wheel, turns it to the index and confirms, as a user does. */
    private fun pick(activity: Activity, item: Int, vararg indexes: Int) {
        // Tapping the row opens its picker dialog, which is then taken as the most recently shown
        // dialog.
        click(activity, item)
        val dialog = ShadowDialog.getLatestDialog()
        // The four wheel ids are tried in the order value, year, month, day, and only those
        // present in the dialog are kept, so the indexes are matched to whichever wheels exist.
        val wheels = listOf(com.melrirex.base.R.id.npv_value, com.melrirex.base.R.id.npv_year, com.melrirex.base.R.id.npv_month, com.melrirex.base.R.id.npv_day)
            .mapNotNull { dialog.findViewById<NumberPickerView>(it) }
        // zip stops at the shorter list, so extra indexes or extra wheels are ignored.
        wheels.zip(indexes.toList()).forEach { (wheel, index) ->
            val old = wheel.value
            wheel.value = index
            // The change listener is also called by hand with the old and new index, so the dialog
            // sees the change as it would from a scroll.
            shadowOf(wheel).onValueChangeListener?.onValueChange(wheel, old, index)
        }
        dialog.findViewById<TextView>(com.melrirex.base.R.id.tv_confirm).performClick()
    }

    /**
     * Writes 300 bytes of a fixed pattern, each (i*7) truncated to a byte, so every run produces
     * the same content and the server's copy can be compared byte for byte.
     */
    private fun image(): File = File.createTempFile("picked", ".jpg").apply { writeBytes(ByteArray(300) { (it * 7).toByte() }) }

    /**
     * The expected and started pages are both reduced to class name, url extra and title extra, so
     * one equality checks all three.
     */
    private fun web(url: String, title: Int) = listOf(SimpleWebActivity::class.java.name, url, app.getString(title))

    private fun web(intent: Intent) = listOf(intent.component!!.className, intent.getStringExtra("url"), intent.getStringExtra("title"))

    @Test
    fun profileEditsEachFieldOnTheServerAndRedrawsIt() {
        val user = loggedIn("13922220001")
        profileOf(user)
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // Weight starts unset and is shown as the choose_plz text.
        assertEquals(app.getString(R.string.choose_plz), value(activity, R.id.item_weight))
        // Gender index 0 is male, which the server stores as sex 1.
        pick(activity, R.id.item_gender, 0)
        idleUntil { user.sex == 1 && value(activity, R.id.item_gender) == app.getString(R.string.male) }
        // Index 4 gives 60 on the weight wheel and 170 on the height wheel. The server stores the
        // bare number as a string, and the row appends kg or cm.
        pick(activity, R.id.item_weight, 4)
        idleUntil { user.weight == "60" && value(activity, R.id.item_weight) == "60kg" }
        pick(activity, R.id.item_height, 4)
        idleUntil { user.height == "170" && value(activity, R.id.item_height) == "170cm" }
        // Year, month and day indexes 90, 4 and 0 give 1990-05-01, so the wheels start at 1900, at
        // month 01 and at day 01.
        pick(activity, R.id.item_age, 90, 4, 0)
        idleUntil { value(activity, R.id.item_age) == "1990-05-01" }
        // Tolerance index 1 is shown as medium and stored as 2.
        pick(activity, R.id.item_suffer, 1)
        idleUntil { user.tolerance == 2 && value(activity, R.id.item_suffer) == app.getString(R.string.medium) }
        // Sex, weight and height still hold their values after the later edits, so one save does
        // not overwrite another.
        assertEquals(listOf(1, "60", "170"), listOf(user.sex, user.weight, user.height))
    }

    @Test
    fun avatarUploadsThePickedImageAsBase64() {
        val user = loggedIn("13922220002")
        profileOf(user)
        // Media read permissions are granted first, so tapping the avatar does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        pickerNotJustOpened()
        click(activity, R.id.iv_avatar)
        val file = image()
        // The picker's result is delivered by calling its static listener with one item whose
        // cutPath is the temporary file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = file.path }))
        idleUntil { UserInfoManager.userInfo?.avatar != null }
        // The server received exactly the file's bytes, and the cached avatar ends with the path
        // the server recorded for this user.
        assertTrue(server.avatars.images[user.id]!!.contentEquals(file.readBytes()))
        assertTrue(UserInfoManager.userInfo!!.avatar!!.endsWith(user.avatar!!))
    }

    @Test
    fun nicknameIsSavedAndShownWhenTheProfileGetsItBack() {
        val user = loggedIn("13922220003").apply { nickName = "旧昵称" }
        profileOf(user)
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        click(activity, R.id.item_nick)
        // The nickname screen is started for a result. Its recorded intent builds NickEditActivity
        // now and is used later to hand the result back.
        val request = shadowOf(activity).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(NickEditActivity::class.java, request.intent).setup().get()
        // "3/10" counts the three characters of the old nickname against a limit of 10.
        assertEquals("3/10", edit.findViewById<TextView>(R.id.tv_nick_remain).text.toString())
        text(edit, R.id.et_nick, "新昵称")
        click(edit, R.id.tv_right)
        idleUntil { edit.isFinishing }
        // Saving sets RESULT_OK on the edit screen and stores the new name on the server.
        assertEquals(Activity.RESULT_OK to "新昵称", shadowOf(edit).resultCode to user.nickName)
        // Robolectric does not return the result by itself, so it is delivered with receiveResult,
        // after which the row shows the new name.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("新昵称", value(activity, R.id.item_nick))
    }

    @Test
    fun logOutClearsTheLoginAndTellsTheApp() {
        profileOf(loggedIn("13922220004"))
        var posted: String? = null
        LiveEventBus.get("log_out", String::class.java).observeForever { posted = it }
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        click(activity, R.id.tv_logout)
        // Logging out posts "1" on log_out. The test then checks that the screen finished, the
        // token is empty and the cached profile is gone.
        idleUntil { posted == "1" }
        assertTrue(activity.isFinishing)
        assertEquals("", getUserToken())
        assertNull(UserInfoManager.userInfo)
    }

    @Test
    fun settingsRowsOpenAccountSafetyTheAgreementsAndTheFilingSite() {
        val activity = Robolectric.buildActivity(UserSettingActivity::class.java, route("/user/activity/setting")).setup().get()
        click(activity, R.id.accountSafeLL)
        assertEquals(AccountSafeActivity::class.java.name, nextStartedActivity().component!!.className)
        click(activity, R.id.ll_privacy_clause)
        // Both agreement rows open the same page with different titles, privacy_clause and
        // user_agreement.
        assertEquals(web("https://manual.vendor.example/help-web/agreement.html", R.string.privacy_clause), web(nextStartedActivity()))
        click(activity, R.id.ll_user_agreement)
        assertEquals(web("https://manual.vendor.example/help-web/agreement.html", R.string.user_agreement), web(nextStartedActivity()))
        click(activity, R.id.filingTv)
        val filing = nextStartedActivity()
        // The filing text opens the filing site through a plain ACTION_VIEW intent rather than the
        // in-app web screen.
        assertEquals(Intent.ACTION_VIEW to "https://beian.miit.gov.cn/", filing.action to filing.dataString)
    }

    @Test
    fun aboutUsLinksOpenTheAgreements() {
        loggedIn("13922220005")
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java, route("/user/activity/aboutAs")).setup().get()
        click(activity, R.id.privacy_policy_about_us)
        assertEquals(web("https://manual.example/help-web/agreement.html", R.string.privacy_clause), web(nextStartedActivity()))
        click(activity, R.id.user_service_agreement)
        assertEquals(web("https://manual.example/help-web/agreement.html", R.string.user_service_agreement_text), web(nextStartedActivity()))
    }

    @Test
    fun feedbackRefusesShortTextAndStoresTextWithItsImages() {
        val user = loggedIn("13922220006")
        val activity = Robolectric.buildActivity(UserSuggestActivity::class.java, route("/user/activity/suggest")).setup().get()
        // Three characters are refused with the place_input_suggest toast, so the minimum length
        // lies above three.
        text(activity, R.id.suggestContentEt, "太短了")
        click(activity, R.id.btn_commit)
        idleUntil { toast() == app.getString(R.string.place_input_suggest) }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val adapter = activity.findViewById<RecyclerView>(R.id.imgSelectRv).adapter as GridImageAdapter
        pickerNotJustOpened()
        // Position 0 of the empty image grid is tapped through its item listener, which opens the
        // picker.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(activity), 0)
        val file = image()
        // Unlike the avatar, the feedback image is taken from compressPath.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = file.path }))
        // The counter shows one image out of a maximum of four.
        assertEquals("(选填，1/4)", activity.findViewById<TextView>(R.id.imgSelectCountTv).text.toString())
        text(activity, R.id.suggestContentEt, "希望增加定时关机功能，谢谢")
        click(activity, R.id.btn_commit)
        idleUntil { activity.isFinishing }
        val stored = server.serviceInfo.feedbacks.last()
        // The stored feedback holds the user, the text, type 1 and each image as Base64 without
        // line breaks, so the file is encoded the same way for the comparison.
        assertEquals(listOf<Any?>(user, "希望增加定时关机功能，谢谢", 1, listOf(Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))),
            listOf(stored.user, stored.content, stored.type, stored.images))
    }

    @Test
    fun shareMessagesAreAnsweredAndTheListReloadsWithTheNewStatus() {
        val owner = account("13922220007", "pw")
        val me = loggedIn("13922220008")
        // A device owned by another account is shared with the logged-in user by writing both
        // records straight into server state.
        val device = UserDevice(server.state.nextId(), owner, server.state.factoryDevices.values.first(), "客厅按摩椅")
        val share = Share(server.state.nextId(), device, me)
        // Both additions are made while holding server.state's monitor, so code that locks the
        // same object sees both or neither.
        synchronized(server.state) { server.state.userDevices.add(device); server.state.shares.add(share) }
        val activity = Robolectric.buildActivity(MessageActivity::class.java, route("/user/activity/message")).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.messageRv).adapter as MessageListAdapter
        advance(1000)
        idleUntil { adapter.data.size == 1 }
        // A pending share has status 0 and lists the device name and the owner's phone.
        assertEquals(listOf<Any?>(0, "客厅按摩椅", owner.mobile), adapter.data[0].let { listOf(it.status, it.deviceName, it.mobile) })
        for ((button, status) in listOf(R.id.acceptBt to 1, R.id.refuseBt to 2)) {
            // A bare view carrying the button's id is enough for the child-click listener. Accept
            // sets status 1, refuse sets 2, and each wait also checks that the reloaded list shows
            // it.
            adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, View(activity).apply { id = button }, 0)
            idleUntil { share.status == status && adapter.data[0].status == status }
        }
    }

    /** The user tab as MainActivity will show it, through its route, in a plain activity. */
    private fun userTab(): Fragment {
        // The tab is hosted in a plain FragmentActivity, and commitNow makes its view exist when
        // this returns.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/user/fragment_user").navigation() as Fragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun userTabShowsTheLoggedOutStateThenTheMaskedPhoneAndNickname() {
        // Both the stored login and the cached profile are cleared, so the tab shows the
        // logged-out groups.
        removeUserInfo()
        UserInfoManager.userInfo = null
        val out = userTab().requireView()
        assertEquals(View.VISIBLE to View.GONE, out.findViewById<Group>(R.id.group_un_login).visibility to out.findViewById<Group>(R.id.group_login).visibility)
        click(out, R.id.tv_login)
        assertEquals(LoginRegisterActivity::class.java.name, nextStartedActivity().component!!.className)
        // While logged out, the suggestion entry also leads to login.
        click(out, R.id.tv_yijian)
        assertEquals(LoginRegisterActivity::class.java.name, nextStartedActivity().component!!.className)

        loggedIn("13912345678").nickName = "小明"
        val tab = userTab().requireView()
        assertEquals(View.VISIBLE, tab.findViewById<Group>(R.id.group_login).visibility)
        // The phone is masked with four asterisks between its first three and last four digits, so
        // 13912345678 becomes 139****5678.
        assertEquals("139****5678", tab.findViewById<TextView>(R.id.tv_phone).text.toString())
        // The phone shows at once, but the nickname arrives later from the server, so it is waited
        // for.
        idleUntil { tab.findViewById<TextView>(R.id.tv_name).text.toString() == "小明" }
        click(tab, R.id.tv_yijian)
        assertEquals(UserSuggestActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun updateCheckOnTheUserTabOffersTheNewVersionOncePerTap() {
        val tab = userTab().requireView()
        assertTrue(tab.findViewById<TextView>(R.id.tv_update).text.endsWith("V1.2.3"))
        // Each tap waits for one more UpdateDialog and then lets 500 ms of simulated time pass.
        // The count must have grown by exactly one, so a tap never opens the dialog twice.
        repeat(2) {
            val before = ShadowDialog.getShownDialogs().count { it is UpdateDialog }
            click(tab, R.id.tv_update)
            idleUntil { ShadowDialog.getShownDialogs().count { it is UpdateDialog } > before }
            advance(500)
            assertEquals(before + 1, ShadowDialog.getShownDialogs().count { it is UpdateDialog })
        }
    }

    @Test
    fun debugScreenSendsACodeAndGetsAndPostsTheServersRoot() {
        val phone = newPhone("13922220009")
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        idleUntil { activity.supportFragmentManager.findFragmentByTag(TestFragment::class.java.name) != null }
        val fragment = activity.supportFragmentManager.findFragmentByTag(TestFragment::class.java.name)!!
        val view = fragment.requireView()
        text(view, R.id.et_phone, phone)
        click(view, R.id.tv_send_code)
        // A disabled send button shows the request went out, and the debug screen asks for a
        // register code.
        idleUntil { !view.findViewById<TextView>(R.id.tv_send_code).isEnabled }
        assertTrue(server.state.captchas.containsKey("$phone/register"))
        click(view, R.id.tv_get)
        // For the same fragment, ViewModelProviders returns the instance the fragment already
        // uses, so its LiveData carries the button results.
        val viewModel = ViewModelProviders.of(fragment).get(CaptchaViewModel::class.java)
        // Both the GET and the POST of the server's root must answer "stub server".
        idleUntil { viewModel.testget.value == "stub server" }
        click(view, R.id.tv_put)
        idleUntil { viewModel.testput.value == "stub server" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun debugScreenPingAnswersAfterTheTapReturns() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        idleUntil { activity.supportFragmentManager.findFragmentByTag(TestFragment::class.java.name) != null }
        val view = activity.supportFragmentManager.findFragmentByTag(TestFragment::class.java.name)!!.requireView()
        // The toast count before the tap is kept, so the next check can tell whether the tap
        // itself showed a toast.
        val shown = ShadowToast.shownToastCount()
        click(view, R.id.tv_yuming)
        // The tap does not wait for ping; its result reaches the main thread afterwards.
        assertEquals(shown, ShadowToast.shownToastCount())
        waitFor(30000) { toast() == "ping 域名失败" }
    }
}
