/*
 * Robolectric tests for the shop module. The shop fragment is reached through its ARouter path and
 * hosted in a bare AppCompatActivity, and the tests check four things. Its list pages in from the
 * stub server, and a tapped item opens as a VIEW intent. A failed first load must leave the
 * refresh layout idle so that a later pull still works. The shop web activity loads the url given
 * in its intent. Each test waits on adapter data or widget state, not on drawn rows.
 */
package com.melrirex.shop

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.advance
import com.melrirex.base.bean.LoadState
import com.melrirex.idleUntil
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.shop.adapter.ShopListAdapter
import com.melrirex.shop.fragment.ShopFragment
import com.melrirex.waitFor
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.scenesShop

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @Test
    fun shopTabPagesMallArticlesAndOpensAnItemsPage() {
        // Evaluated only for its side effect, before any screen is built, so the server exists
        // when the fragment asks for data and when its url is read below.
        server
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Built through the router path rather than constructed, so the test fails if the
        // fragment's route is not registered.
        val fragment = ARouter.getInstance().build("/shop/fragment/main").navigation() as Fragment
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rlv_info).adapter as ShopListAdapter
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_info)
        advance(1000)
        // Pages arrive asynchronously, so the test waits on the adapter's size: 10 after the first
        // page.
        idleUntil { adapter.data.size == 10 }
        advance(1000)
        refresh.autoLoadMore()
        advance(1000)
        // The second load adds another full page of 10.
        idleUntil { adapter.data.size == 20 }
        advance(1000)
        refresh.autoLoadMore()
        advance(1000)
        // The third load brings only 3 items, for 23 in all, so the item at index 22 is the last
        // one.
        idleUntil { adapter.data.size == 23 }
        assertEquals("商城精选 23", adapter.data[22].title)
        // autoLoadMore returns false because the layout refuses another load after the short page.
        assertFalse(refresh.autoLoadMore())

        // Position 2 is zero-based, so this is the third item, and its page path ends in 3.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(host), 2)
        val page = nextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("${server.url}/h5/mall/3", page.dataString)
    }

    @Test
    fun aFailedLoadEndsTheRefreshSoThatAPullLoadsAgain() {
        // Set before the fragment is built so that its very first load fails.
        server.scenesShop.offline = true
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/shop/fragment/main").navigation() as ShopFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_info)
        try {
            waitFor { fragment.viewModel.loadState.value is LoadState.Fail }
        } finally {
            // Reset in finally so the shared stub server is back online for the rest of this test
            // even if the wait fails.
            server.scenesShop.offline = false
        }
        // autoRefresh only starts from the idle state, so the failed load must have ended the
        // refresh first.
        waitFor { refresh.state == RefreshState.None }
        refresh.autoRefresh()
        // With the server online again, the pull loads a full first page of 10.
        waitFor { (fragment.requireView().findViewById<RecyclerView>(R.id.rlv_info).adapter as ShopListAdapter).data.size == 10 }
    }

    @Test
    fun shopWebPageLoadsTheUrlItIsGiven() {
        val url = "${server.url}/h5/mall/1"
        // route builds the intent through ARouter, which proves the path resolves to the web
        // activity.
        val intent = route("/shop/activity/web") { withString("url", url) }
        assertEquals(ShopWebViewActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ShopWebViewActivity::class.java, intent).setup().get()
        // ShadowWebView records the last url passed to loadUrl.
        assertEquals(url, shadowOf(activity.findViewById<android.webkit.WebView>(R.id.wb_content)).lastLoadedUrl)
    }
}
