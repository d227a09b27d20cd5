/*
 * Checks the info module's article list, search, detail page, full-screen player and image pager
 * under Robolectric against the in-process server. Route-created fragments are hosted in a bare
 * AppCompatActivity, and lists are read through their adapters. Paging is driven by
 * SmartRefreshLayout.autoLoadMore between advances of simulated time. Each test that needs data
 * first evaluates server; the player test needs none.
 */
package com.melrirex.superihoco

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jzvd.JzvdStd
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.advance
import com.melrirex.app
import com.melrirex.idleUntil
import com.melrirex.nextStartedActivity
import com.melrirex.route
import com.melrirex.server
import com.melrirex.superihoco.adapter.GraphAdapter
import com.melrirex.superihoco.info.R
import com.melrirex.superihoco.info.activity.FullScreenActivity
import com.melrirex.superihoco.info.activity.InfoDetailActivity
import com.melrirex.superihoco.info.activity.SearchInfoActivity
import com.melrirex.superihoco.info.adapter.InfoListAdapter
import com.melrirex.superihoco.info.adapter.SearchInfoAdapter
import com.melrirex.superihoco.info.viewmodel.InfoListViewModel
import com.melrirex.superihoco.viewmodel.LoadGraphViewModel
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoTest {

    @Test
    fun infoTabPagesArticlesAndOpensALinkOrADetail() {
        server
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/info/fragment_info").navigation() as Fragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rlv_info).adapter as InfoListAdapter
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_info)
        // After simulated time passes, the first page holds 10 articles, led by the maintenance
        // guide.
        advance(1000)
        idleUntil { adapter.data.size == 10 }
        assertEquals("按摩椅日常保养指南", adapter.data[0].title)
        advance(1000)
        // Loading more appends 3 articles for a total of 13. A further autoLoadMore returns false,
        // so no more loads are started.
        refresh.autoLoadMore()
        advance(1000)
        idleUntil { adapter.data.size == 13 }
        assertFalse(refresh.autoLoadMore())

        // An article with contentType 1 opens the web screen at /h5/article/ followed by its id.
        // The first article opens InfoDetailActivity with its id in the "id" extra.
        val link = adapter.data.indexOfFirst { it.contentType == 1 }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(host), link)
        val web = nextStartedActivity()
        assertEquals(SimpleWebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("/h5/article/${adapter.data[link].id}"))
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(host), 0)
        val detail = nextStartedActivity()
        assertEquals(InfoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(adapter.data[0].id, detail.getIntExtra("id", 0))
    }

    @Test
    fun searchListsMatchingTitlesAndShowsTheNoNetGroupOffline() {
        server
        val activity = Robolectric.buildActivity(SearchInfoActivity::class.java).setup().get()
        val search = activity.findViewById<SearchView>(R.id.sv_info)
        val adapter = activity.findViewById<RecyclerView>(R.id.rlv_search_info).adapter as SearchInfoAdapter
        // Submitting "保养" matches only the title that contains it.
        search.setQuery("保养", true)
        idleUntil { adapter.data.isNotEmpty() }
        assertEquals(listOf("按摩椅日常保养指南"), adapter.data.map { it.title })

        // With no active network, the next search shows the retry view and hides the list at once,
        // with no wait.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        search.setQuery("按摩", true)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_retry).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.srl_info).visibility)
    }

    @Test
    fun searchesTypedQuicklyStillLoadTheSecondPageNext() {
        server
        val activity = Robolectric.buildActivity(SearchInfoActivity::class.java).setup().get()
        val search = activity.findViewById<SearchView>(R.id.sv_info)
        val adapter = activity.findViewById<RecyclerView>(R.id.rlv_search_info).adapter as SearchInfoAdapter
        var replies = 0
        // Counting posts on the view model's LiveData shows that both quick queries got a reply
        // before paging starts.
        ViewModelProvider(activity).get(InfoListViewModel::class.java).infoListBean.observeForever { replies++ }
        // Queries are set without submit, so the searches come from the text changes alone.
        search.setQuery("按", false)
        search.setQuery("按摩", false)
        idleUntil { replies == 2 }
        advance(1000)
        activity.findViewById<SmartRefreshLayout>(R.id.srl_info).autoLoadMore()
        advance(1000)
        // The total of 11 is the expected count once the next page is appended after the two quick
        // queries.
        idleUntil { adapter.data.size == 11 }
    }

    @Test
    fun detailShowsTheTitleAndContentOfItsId() {
        server
        // The detail is opened through its route with id 2 as a serializable extra.
        val intent = route("/info/activity_info_detail") { withSerializable("id", 2) }
        val activity = Robolectric.buildActivity(InfoDetailActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_info_title)
        idleUntil { title.text.isNotEmpty() }
        assertEquals("久坐办公族的肩颈放松方法", title.text.toString())
        // The article body is loaded into the WebView with loadDataWithBaseURL, so the test checks
        // that call's data for a phrase of the content.
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.wv_content)).lastLoadDataWithBaseURL.data.contains("每工作一小时"))
    }

    @Test
    fun fullScreenPlaysTheUrlWithItsTitle() {
        val intent = android.content.Intent(app, FullScreenActivity::class.java)
            .putExtra("url", "http://127.0.0.1/media/a.mp4").putExtra("title", "教程")
        val activity = Robolectric.buildActivity(FullScreenActivity::class.java, intent).setup().get()
        val player = activity.findViewById<JzvdStd>(R.id.videoplayer)
        assertEquals("http://127.0.0.1/media/a.mp4", player.jzDataSource.currentUrl)
        assertEquals("教程", player.titleTextView.text.toString())
        // The player screen asks for sensor landscape, and its back button finishes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        player.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun imagePagerShowsTheServersPictures() {
        server
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(host).get(LoadGraphViewModel::class.java)
        // getloadGraph fills loadgraphList asynchronously, so the pager is built only after a
        // value arrives.
        viewModel.getloadGraph()
        idleUntil { viewModel.loadgraphList.value != null }
        // -1 is MATCH_PARENT for both dimensions, so the pager has room to lay out a page.
        val pager = ViewPager2(host).apply { layoutParams = FrameLayout.LayoutParams(-1, -1) }
        host.setContentView(pager)
        pager.adapter = GraphAdapter().apply { setList(viewModel.loadgraphList.value) }
        // The wait ends once a page has been bound and its itemIv exists.
        idleUntil { pager.findViewById<ImageView>(com.melrirex.superihoco.R.id.itemIv) != null }
        assertEquals(3, pager.adapter!!.itemCount)
        // The server returns 3 pictures, each under its /images/ path.
        assertTrue(viewModel.loadgraphList.value!!.all { it.startsWith(server.url + "/images/") })
    }
}
