/*
 * Drives the service screens from the launcher entry onward and checks what they show, start and
 * store: the hub and its buttons, the order form for each action, the order list with its tabs,
 * paging, detail, deletion and rating, the suggestion form and the chat buttons' permission
 * checks. Each test builds an activity with Robolectric and acts through small helpers that type
 * text, click views and confirm dialogs. It then reads toasts, fields marked through isSelected,
 * started intents and what server.serviceInfo holds. List checks go through tab, which turns the
 * ViewPager to a page and returns its fragment and adapter. Results from child screens are handed
 * back by hand with receiveResult or callOnActivityResult, so each screen runs in its own
 * controller.
 */
package com.melrirex.superihoco

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.SpUtil
import com.melrirex.idleUntil
import com.melrirex.loggedIn
import com.melrirex.nextStartedActivity
import com.melrirex.server
import com.melrirex.scenes.activity.LocationMapActivity
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.activity.OnlineServiceActivity
import com.melrirex.superihoco.service.activity.OrderDetailActivity
import com.melrirex.superihoco.service.activity.OrderListActivity
import com.melrirex.superihoco.service.activity.RatActivity
import com.melrirex.superihoco.service.activity.ServerMainActivity
import com.melrirex.superihoco.service.activity.ServiceCommonActivity
import com.melrirex.superihoco.service.activity.SuggestActivity
import com.melrirex.superihoco.service.adapter.OrderListAdapter
import com.melrirex.superihoco.service.fragment.OrderListFragment
import com.melrirex.superihoco.service.fragment.ServiceCommonFragment
import com.melrirex.superihoco.service.fragment.ServiceFragment
import com.melrirex.superihoco.service.widget.HotLineDialog
import com.melrirex.waitFor
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import stubserver.ServiceOrder
import stubserver.User
import stubserver.serviceInfo

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    /**
     * Adds an order for the user through server.serviceInfo with fixed contact, model, region and
     * street, timed days × ServiceOrder.DAY from now. For example, days = 3 puts it three days
     * ahead and days = -3 three days back. The tests below find future orders on page 0 of the
     * list, past unrated ones on page 1, and past rated ones on page 2.
     */
    private fun order(user: User, days: Int): ServiceOrder = server.serviceInfo.addOrder(
        user, 0, "张三", user.mobile, "MC-W1", "广东省/深圳市/南山区", "科技园路1号",
        System.currentTimeMillis() + days * ServiceOrder.DAY
    )

    /** The order list's tab of that status, shown and loaded. */
    private fun tab(activity: OrderListActivity, status: Int): Pair<OrderListFragment, OrderListAdapter> {
        // The status number is used directly as the page index, so status 1 turns the pager to its
        // second page.
        activity.findViewById<ViewPager>(R.id.vp_orderList).currentItem = status
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment made for that page; the cast throws if none exists.
        val fragment = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_orderList}:$status") as OrderListFragment
        advance(1000)
        // requireView throws if the fragment has no view, and the cast fails if the list has
        // another adapter; callers still wait on the adapter's data before reading it.
        return fragment to fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rlv_order_list).adapter as OrderListAdapter
    }

    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /**
     * performClick runs the view's click listener synchronously and returns false when there is
     * none, a result every caller ignores.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Confirms the date dialog that a click on the view opened, at its first date. */
    private fun pickDate(activity: Activity, id: Int) {
        click(activity, id)
        // getLatestDialog gives the most recently shown dialog, so this only confirms the date
        // dialog if the click above opened one; the confirm button's id comes from the base
        // module.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.melrirex.base.R.id.tv_confirm).performClick()
    }

    @Test
    fun launcherEntryOpensTheHubAndItsScreens() {
        // The launcher query is limited to this package, and single then demands exactly one
        // launcher activity named ServerMainActivity, failing on none or several.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launcher, 0).single { it.activityInfo.name == ServerMainActivity::class.java.name }
        assertEquals(app.getString(R.string.service), entry.loadLabel(app.packageManager).toString())
        val intent = Intent(launcher).setClassName(app, entry.activityInfo.name)
        // The activity is started with the launcher intent itself, as the home screen would start
        // it.
        val activity = Robolectric.buildActivity(ServerMainActivity::class.java, intent).setup().get()
        val hub = activity.supportFragmentManager.findFragmentById(R.id.fragmentView)
        assertTrue(hub is ServiceFragment)
        // Each hub button is clicked in turn, and its started intent is reduced to the simple
        // class name plus the action extra, -1 when absent; tv_move, for instance, gives
        // "ServiceCommonActivity1".
        val opened = listOf(R.id.tv_install, R.id.tv_move, R.id.tv_fix, R.id.tv_my_order, R.id.tv_suggest, R.id.tv_online_service).map {
            click(activity, it)
            nextStartedActivity().let { i -> i.component!!.className.substringAfterLast('.') + i.getIntExtra("action", -1) }
        }
        assertEquals(listOf("ServiceCommonActivity0", "ServiceCommonActivity1", "ServiceCommonActivity2",
            "OrderListActivity-1", "SuggestActivity-1", "OnlineServiceActivity-1"), opened)
        // The hot line button opens a dialog instead of starting a screen.
        click(activity, R.id.tv_hot_line)
        assertTrue(ShadowDialog.getLatestDialog() is HotLineDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun hotlineCallDialsTheNumber() {
        val activity = Robolectric.buildActivity(ServerMainActivity::class.java).setup().get()
        click(activity, R.id.tv_hot_line)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.tv_call).performClick()
        // ACTION_DIAL only fills in the dialer, so no call permission is granted here; the dialog
        // must also close after the tap.
        val dial = nextStartedActivity()
        assertEquals(Intent.ACTION_DIAL to "tel:400-000-0000", dial.action to dial.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun newOrderOfEachActionMarksTheEmptyFormAndCreatesTheFilledOne() {
        // The value of server is discarded, so the line is there only for what reading it sets up
        // before the screens use it.
        server
        val user = loggedIn("13900000006")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // One pass per action extra, 0 to 2, each with its own activity; a pass ends only when
        // that activity finishes.
        for (action in 0..2) {
            val intent = Intent(app, ServiceCommonActivity::class.java).putExtra("action", action)
            val activity = Robolectric.buildActivity(ServiceCommonActivity::class.java, intent).setup().get()
            // Committing the empty form must toast the completion tip and mark the five required
            // fields through isSelected.
            click(activity, R.id.tv_commit)
            assertEquals(app.getString(R.string.complete_info_tip), ShadowToast.getTextOfLatestToast())
            assertTrue(listOf(R.id.et_contact, R.id.et_type, R.id.tv_order_time, R.id.tv_location, R.id.et_location_detail)
                .all { activity.findViewById<View>(it).isSelected })

            text(activity, R.id.et_contact, "张三")
            text(activity, R.id.et_phone, "13900000006")
            text(activity, R.id.et_type, "MC-W1")
            pickDate(activity, R.id.tv_order_time)
            // The pin button starts the map for a result with request code 1001; the map itself
            // never runs, and its answer is fed in directly.
            click(activity, R.id.iv_location)
            // LocationMapActivity (the scenes group) answers 2001 with the picked place.
            val map = shadowOf(activity).nextStartedActivityForResult!!
            assertEquals(1001 to LocationMapActivity::class.java.name, map.requestCode to map.intent.component!!.className)
            shadowOf(activity).callOnActivityResult(1001, 2001, Intent().putExtra("province", "广东省").putExtra("city", "深圳市")
                .putExtra("district", "南山区").putExtra("address", "广东省深圳市南山区科技园路1号"))
            // The three names from the result are joined with "/" and become the region later
            // stored on each order. The street the order keeps is the returned address with that
            // province, city and district prefix taken off.
            assertEquals("广东省/深圳市/南山区", activity.findViewById<TextView>(R.id.tv_location).text.toString())
            // Only move (1) needs the new address, and only fix (2) needs the serial number and
            // purchase date; install (0) takes neither.
            when (action) {
                1 -> text(activity, R.id.et_new_location, "北京市朝阳区望京街10号")
                2 -> {
                    text(activity, R.id.et_sn, "W1000000000000001")
                    pickDate(activity, R.id.tv_buy_time)
                }
            }
            click(activity, R.id.tv_commit)
            // Commit completes asynchronously, so the pass waits for the activity to finish before
            // the next action begins.
            idleUntil { activity.isFinishing }
        }
        // The list is relied on to keep creation order, so orders[1] is the move order and
        // orders[2] the fix order.
        val orders = server.serviceInfo.orders.filter { it.user == user }
        assertEquals(listOf(0, 1, 2), orders.map { it.serviceType })
        assertTrue(orders.all { it.region == "广东省/深圳市/南山区" && it.address == "科技园路1号" && it.customerName == "张三" })
        assertEquals("北京市朝阳区望京街10号" to "W1000000000000001", orders[1].newAddress to orders[2].sn)
    }

    @Test
    fun orderFormPicksARegionFromTheServerAndRefusesABadPhone() {
        server
        val activity = Robolectric.buildActivity(ServiceCommonActivity::class.java).setup().get()
        val location = activity.findViewById<TextView>(R.id.tv_location)
        // The click is repeated inside the condition until a dialog is showing, because the region
        // list it needs is fetched from the server.
        idleUntil {
            location.performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        // Confirming without scrolling takes the first entry of each wheel, giving the region
        // checked next.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.melrirex.base.R.id.tv_confirm).performClick()
        assertEquals("广东省/深圳市/南山区", location.text.toString())
        text(activity, R.id.et_location_detail, "科技园路1号")
        text(activity, R.id.et_contact, "张三")
        text(activity, R.id.et_type, "MC-W1")
        pickDate(activity, R.id.tv_order_time)
        // Every other field is valid, so the seven-digit phone is the only fault; the toast and
        // the marked field must point at it, and the form stays open.
        text(activity, R.id.et_phone, "1390000")
        click(activity, R.id.tv_commit)
        assertEquals(app.getString(R.string.input_right_phone_num), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.et_phone).isSelected)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anOrderWithoutItsAddressDetailIsRefused() {
        server
        val user = loggedIn("13900000014")
        val activity = Robolectric.buildActivity(ServiceCommonActivity::class.java).setup().get()
        idleUntil {
            click(activity, R.id.tv_location)
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.melrirex.base.R.id.tv_confirm).performClick()
        text(activity, R.id.et_contact, "张三")
        text(activity, R.id.et_phone, "13900000014")
        text(activity, R.id.et_type, "MC-W1")
        pickDate(activity, R.id.tv_order_time)
        click(activity, R.id.tv_commit)
        // With only the address detail missing, the completion tip shows and that field alone is
        // checked as marked.
        assertEquals(app.getString(R.string.complete_info_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.et_location_detail).isSelected)
        advance(1000)
        // After advance(1000), the server must still hold no order for this user.
        assertTrue(server.serviceInfo.orders.none { it.user == user })
    }

    @Test
    fun aRecreatedMoveOrderFormKeepsItsActionInOneForm() {
        server
        val intent = Intent(app, ServiceCommonActivity::class.java).putExtra("action", 1)
        // recreate destroys and rebuilds the activity. The rebuilt one must hold just one
        // ServiceCommonFragment, still laid out for action 1: new address shown, serial number
        // gone.
        val activity = Robolectric.buildActivity(ServiceCommonActivity::class.java, intent).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ServiceCommonFragment })
        assertEquals(View.VISIBLE to View.GONE, activity.findViewById<View>(R.id.et_new_location).visibility to activity.findViewById<View>(R.id.et_sn).visibility)
        // Committing the empty form still marks the contact field, which shows the remaining
        // fragment is the working one.
        click(activity, R.id.tv_commit)
        assertTrue(activity.findViewById<View>(R.id.et_contact).isSelected)
    }

    @Test
    fun myOrdersListEachStatusByPagesAndARowOpensItsDetail() {
        server
        val user = loggedIn("13900000007")
        // Twelve future orders need more than one load of the first page; two past orders, one of
        // them rated, go to the other tabs.
        val serving = (1..12).map { order(user, 3) }
        order(user, -3)
        order(user, -3).rated = true
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val (fragment, adapter) = tab(activity, 0)
        // The first load brings ten rows, and autoLoadMore fetches the rest. Twelve rows whose ids
        // equal the twelve created ones show that nothing is repeated or lost across pages.
        idleUntil { adapter.data.size == 10 }
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).autoLoadMore()
        advance(1000)
        idleUntil { adapter.data.size == 12 }
        assertEquals(serving.map { it.id }.toSet(), adapter.data.map { it.id }.toSet())
        val waiting = tab(activity, 1).second
        idleUntil { waiting.data.size == 1 }
        val complete = tab(activity, 2).second
        idleUntil { complete.data.size == 1 }
        // The waiting row carries status 1 and the complete row status 2.
        assertEquals(listOf(1, 2), listOf(waiting.data[0].orderStatus, complete.data[0].orderStatus))

        // A tap on row 0 is simulated by calling the adapter's listener with a throwaway View.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(activity), 0)
        val detail = shadowOf(activity).nextStartedActivityForResult
        // The detail opens for a result with request code 1001; a detail screen built from that
        // intent shows the order number after its label.
        assertEquals(OrderDetailActivity::class.java.name to 1001, detail.intent.component!!.className to detail.requestCode)
        val shown = Robolectric.buildActivity(OrderDetailActivity::class.java, detail.intent).setup().get()
        assertEquals(app.getString(R.string.order_num) + adapter.data[0].orderNo, shown.findViewById<TextView>(R.id.tv_order_num).text.toString())
    }

    @Test
    fun aRefreshThatFailsLeavesNoStaleOrderRows() {
        server
        val user = loggedIn("13900000015")
        (1..3).forEach { order(user, 3) }
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val (fragment, adapter) = tab(activity, 0)
        waitFor { adapter.data.size == 3 }
        // The login ends meanwhile, so the refresh fails.
        SpUtil.remove("user_token")
        // autoRefresh reloads the list; the test waits until the fragment's view model reports
        // LoadState.Fail.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).autoRefresh()
        waitFor { fragment.viewModel.loadState.value is LoadState.Fail }
        advance(1000)
        val list = fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rlv_order_list)
        // After the failure, the list holds one child instead of the three earlier order rows.
        assertEquals(1, list.childCount)
    }

    @Test
    fun aRecreatedOrderListKeepsEachTabsStatusAndTakesARating() {
        server
        val user = loggedIn("13900000016")
        order(user, -3)
        // The list is recreated before any tab is opened, so the tab fragments reached below are
        // the restored ones.
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().recreate().get()
        val waiting = tab(activity, 1).second
        idleUntil { waiting.data.size == 1 }
        // The row's child click starts a screen for a result. No rating is done; only RESULT_OK is
        // handed back, and that alone must clear the row.
        waiting.getOnItemChildClickListener()!!.onItemChildClick(waiting, View(activity), 0)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(waiting.data.isEmpty())
    }

    @Test
    fun aCompleteOrderIsDeletedFromItsDetailAndItsRowGoes() {
        server
        val user = loggedIn("13900000008")
        // Marked rated so that the order lands in the complete tab.
        val done = order(user, -3).apply { rated = true }
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val complete = tab(activity, 2).second
        idleUntil { complete.data.size == 1 }
        complete.getOnItemClickListener()!!.onItemClick(complete, View(activity), 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, request.intent).setup().get()
        // Deleting removes the order from the server and finishes the detail with result code 100;
        // handing 100 back to the list must drop the row.
        click(detail, R.id.tv_delete)
        idleUntil { detail.isFinishing }
        assertEquals(100, shadowOf(detail).resultCode)
        assertTrue(server.serviceInfo.orders.none { it.id == done.id })
        shadowOf(activity).receiveResult(request.intent, 100, null)
        assertTrue(complete.data.isEmpty())
    }

    @Test
    fun ratingAnOrderStoresItsScoresRemovesItsRowAndThenShowsReadOnly() {
        server
        val user = loggedIn("13900000009")
        val rated = order(user, -3)
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val waiting = tab(activity, 1).second
        idleUntil { waiting.data.size == 1 }
        waiting.getOnItemChildClickListener()!!.onItemChildClick(waiting, View(activity), 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        val rat = Robolectric.buildActivity(RatActivity::class.java, request.intent).setup().get()
        // Committing with no scores set only toasts the score tip.
        click(rat, R.id.tv_commit)
        assertEquals(app.getString(R.string.rat_score_tip), ShadowToast.getTextOfLatestToast())
        // Scores 5, 4 and 3 go to attitude, efficiency and quality. The later check reads them
        // back from the order in that order, after the status that rating moves to 2.
        rat.findViewById<RatingBar>(R.id.rb_attitude).rating = 5f
        rat.findViewById<RatingBar>(R.id.rb_efficiency).rating = 4f
        rat.findViewById<RatingBar>(R.id.rb_quality).rating = 3f
        text(rat, R.id.et_rat_content, "准时上门")
        click(rat, R.id.tv_commit)
        idleUntil { rat.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rat).resultCode)
        assertEquals(listOf(2, 5, 4, 3), listOf(rated.status(), rated.serviceAttitude, rated.serviceEfficiency, rated.serviceQuality))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(waiting.data.isEmpty())

        val complete = tab(activity, 2).second
        idleUntil { complete.data.size == 1 }
        // The complete tab's child click opens the rating screen for the rated order, filled with
        // the stored scores and text, with read-only bars and the commit button hidden.
        complete.getOnItemChildClickListener()!!.onItemChildClick(complete, View(activity), 0)
        val view = Robolectric.buildActivity(RatActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        val attitude = view.findViewById<RatingBar>(R.id.rb_attitude)
        // The scores arrive asynchronously, so the check waits for the first bar before reading
        // the rest.
        idleUntil { attitude.rating == 5f }
        assertTrue(attitude.isIndicator)
        assertEquals("准时上门", view.findViewById<EditText>(R.id.et_rat_content).text.toString())
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.tv_commit).visibility)
    }

    @Test
    fun suggestionIsCheckedThenStoredWithThePhone() {
        server
        val activity = Robolectric.buildActivity(SuggestActivity::class.java).setup().get()
        // The checks run in order: empty text first, then phone format; only a valid phone lets
        // the screen finish.
        click(activity, R.id.tv_commit)
        assertEquals(app.getString(R.string.input_suggest_tip), ShadowToast.getTextOfLatestToast())
        text(activity, R.id.et_suggest, "希望增加定时关机功能")
        text(activity, R.id.et_phone, "1390000")
        click(activity, R.id.tv_commit)
        assertEquals(app.getString(R.string.input_right_phone_num), ShadowToast.getTextOfLatestToast())
        text(activity, R.id.et_phone, "13900000010")
        click(activity, R.id.tv_commit)
        idleUntil { activity.isFinishing }
        // The stored feedback is the last one on the server; its type is compared as text against
        // "2".
        val stored = server.serviceInfo.feedbacks.last()
        assertEquals(listOf("13900000010", "希望增加定时关机功能", "2"), listOf(stored.phone, stored.content, stored.type.toString()))
    }

    @Test
    fun chatButtonsAskForTheirPermissionsBeforeTheSdkHandlesThem() {
        val activity = Robolectric.buildActivity(OnlineServiceActivity::class.java).setup().get()
        // With audio granted, the mic button goes straight to the sound recorder for a result.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(activity, com.meiqia.meiqiasdk.R.id.mic_select_btn)
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadowOf(activity).nextStartedActivityForResult.intent.action)

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Storage is denied and the EXTERNAL_PERMISSION flag is stored as true; with that pair,
        // the photo button answers with the toast pointing to system settings.
        SpUtil.set("EXTERNAL_PERMISSION", true)
        click(activity, com.meiqia.meiqiasdk.R.id.photo_select_btn)
        assertEquals("请前往系统设置中开启存储权限", ShadowToast.getTextOfLatestToast())
        click(activity, com.meiqia.meiqiasdk.R.id.camera_select_btn)
        // The camera button, whose permission was neither granted nor flagged, shows an
        // AlertDialog.
        assertTrue(ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing)
        // getNextStartedActivityForResult removes what it returns, so once the mic's intent is
        // taken, null proves that neither photo nor camera started anything.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
