/*
 * Shows a searchable, paged list of info items, some of which play video inline. Typing or
 * submitting a query resets to page 1 and asks InfoListViewModel for results. The activity
 * observes the view model's infoListBean and loadState to fill the adapter and to stop the
 * pull-to-refresh or load-more indicator. currentPage and needClear are shared by the request
 * paths and the observer: a request sets needClear, and the observer replaces or appends the rows,
 * then advances currentPage. Clicking a row opens a detail or fullscreen video screen, and playing
 * videos are released when their row scrolls away or the activity is destroyed.
 */
package com.melrirex.superihoco.info.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.easepal.softaplib.wifi.WiFiManager
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.utils.printNoNull
import com.melrirex.superihoco.info.MyContentLinearLayoutManager
import com.melrirex.superihoco.info.R
import com.melrirex.superihoco.info.adapter.SearchInfoAdapter
import com.melrirex.superihoco.info.bean.InfoListDetailBean
import com.melrirex.superihoco.info.viewmodel.InfoListViewModel
import kotlinx.android.synthetic.main.activity_search_info.*

class SearchInfoActivity : BaseViewModelActivity<InfoListViewModel>() {

    // List handed to the adapter at creation; setEmptyView checks its size to decide whether to
    // show the empty layout.
    private var list = ArrayList<InfoListDetailBean>()

    private lateinit var adapter: SearchInfoAdapter
    // Page number of the next request; it is reset to 1 for a new search or refresh and
    // incremented after each successful response.
    private var currentPage = 1

    private var isInit = false
    private var loadMoreEnable = false
    // Last query text; both the submit button and load-more reuse it instead of reading the
    // SearchView again.
    private var searchTitle: String? = ""
    private var needClear = false

    override fun getLayoutId(): Int {
        return R.layout.activity_search_info
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        stateObserver(true)
        StatusBarUtil.setLightMode(this)

        // Keeps the query field expanded, and the transparent plate below removes the default
        // underline background.
        sv_info.setIconifiedByDefault(false);
        val mSearchPlate: View? = sv_info.findViewById(androidx.appcompat.R.id.search_plate)
        mSearchPlate?.setBackgroundColor(Color.TRANSPARENT)

        sv_info.isSubmitButtonEnabled = true;
        val textView = sv_info.findViewById(androidx.appcompat.R.id.search_src_text) as TextView?
        textView?.textSize = 14f

        // Replaces the SearchView's own click handling of the submit button, so it re-runs the
        // search with the stored text and does not go through onQueryTextSubmit.
        sv_info.findViewById<View>(androidx.appcompat.R.id.search_go_btn)?.setOnClickListener {
            search(searchTitle)
        }

        sv_info.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke starts a new page-1 request, and clearing the text empties the
                // list without any request.
                searchTitle = newText
                search(searchTitle)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                searchTitle = query
                search(searchTitle)
                sv_info.clearFocus()
                return true
            }

        })

        iv_back.setOnClickListener {
            finish()
        }

        rlv_search_info.layoutManager = MyContentLinearLayoutManager(this)
        rlv_search_info.setHasFixedSize(true)
        adapter = SearchInfoAdapter(list)

        srl_info.apply {
            setEnableRefresh(true)
            setEnableLoadMore(loadMoreEnable)
            // Rows are cleared before the network check, so an offline refresh leaves an empty
            // list behind the no-network group.
            setOnRefreshListener {
                currentPage = 1
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                when (WiFiManager.getInstance(activity).hasNetwork()) {
                    false -> {
                        group_no_net.visibility = View.VISIBLE
                        srl_info.visibility = View.GONE
                    }
                    true -> {
                        group_no_net.visibility = View.GONE
                        srl_info.visibility = View.VISIBLE

                        needClear=true;
                        // With no query there is nothing to reload, so the spinner is stopped at
                        // once.
                        if(searchTitle.isNullOrEmpty()){
                            srl_info.finishRefresh()
                        }else{
                            viewModel.getInfoList(currentPage, false,searchTitle!!)
                        }
                    }
                }
            }

            setOnLoadMoreListener {
                when (WiFiManager.getInstance(activity).hasNetwork()) {
                    false -> {
                        group_no_net.visibility = View.VISIBLE
                        srl_info.visibility = View.GONE
                    }
                    true -> {
                        group_no_net.visibility = View.GONE
                        srl_info.visibility = View.VISIBLE
                        // currentPage already points past the last loaded page, e.g. 2 after page
                        // 1 arrived, so the response is appended.
                        needClear = false
                        viewModel.getInfoList(currentPage, false, searchTitle!!)
                    }
                }
            }
        }

        // Release the playing video when its item leaves the screen, unless it is fullscreen
        rlv_search_info.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            override fun onChildViewDetachedFromWindow(view: View) {

                try {
                    // Assigning a null result to the non-null Jzvd type throws, so a row without a
                    // player lands in the catch.
                    val jzvdStd: Jzvd = view.findViewById(R.id.videoplayer)
                    if (Jzvd.CURRENT_JZVD != null && jzvdStd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        adapter.apply {
            addChildClickViewIds(R.id.iv_info, R.id.TitleLL)
            setOnItemChildClickListener { adapter, view, position ->
                itemClick(view, position)
            }
            setOnItemClickListener { adapter, view, position ->
                itemClick(view, position)
            }
        }

        rlv_search_info.adapter = adapter

        viewModel.loadState.observe(this, Observer<LoadState> {
            if (it is LoadState.Fail) {
                stopLoad()
                // Matching partial words catches both capitalizations of the first letter, e.g.
                // "Failed to connect" and "failed to connect". stopLoad runs before any increment,
                // so a failed page 1 ends the refresh and a failed later page ends the load-more.
                if (it.msg.contains("ailed to connect") or it.msg.contains("nable to resolve")) {
                    ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                }
            }
        })

        // needClear makes a response replace the list (new search or refresh) or append to it
        // (load more). A replacing response is page 1, whichever of several searches it answers.
        // currentPage only advances after stopLoad, so page 1 ends the refresh and later pages
        // end the load-more.
        viewModel.infoListBean.observe(this, {
            isInit=true
            if(needClear){
                adapter.data.clear()
                currentPage = 1
            }
            // Example: a search answers page 1 with hasNextPage true, so the rows are replaced,
            // load-more is enabled, the refresh ends and currentPage becomes 2; a load-more answer
            // then arrives with currentPage 2, skips the full notify, ends the load-more and
            // leaves currentPage at 3.
            adapter.addData(it.list)
            if (currentPage == 1) {
                adapter.notifyDataSetChanged()
            }
            loadMoreEnable = it.hasNextPage
            srl_info.setEnableLoadMore(loadMoreEnable)
            stopLoad()
            currentPage++
        })

        tv_retry.setOnClickListener {
            sv_info.findViewById<View>(androidx.appcompat.R.id.search_go_btn).callOnClick()
        }
    }

    // Must run before currentPage is incremented, because the page number tells which indicator is
    // active.
    private fun stopLoad() {
        if (currentPage == 1) {
            srl_info.finishRefresh()
            setEmptyView()
        } else {
            srl_info.finishLoadMore()
        }
    }

    private fun setEmptyView() {
        // The empty layout is only set here, while search hides or shows it when the query is
        // cleared or entered.
        if (list.size == 0) {
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    private fun itemClick(view: View?, position: Int) {
        // Rows with hasContent 1 always open the detail screen and are redrawn if they carry a
        // video, while other rows only react when they have a video, opening it fullscreen with
        // its url and title.
        val detailBean = adapter.data[position]
        when (detailBean.hasContent) {
            1 -> {
                if (detailBean.videoUrl.printNoNull().isNotEmpty()) {
                    InfoDetailActivity.actionStart(activity, detailBean.id)
                    adapter.notifyItemChanged(position)
                } else {
                    InfoDetailActivity.actionStart(activity, detailBean.id)
                }
            }
            else -> {
                if (detailBean.videoUrl.printNoNull().isNotEmpty()) {
                    val intent = Intent(activity, FullScreenActivity::class.java)
                    intent.putExtra("url", detailBean.videoUrl)
                    intent.putExtra("title", detailBean.title)
                    activity.startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any inline video so playback does not outlive the screen.
        Jzvd.releaseAllVideos()
    }

    override fun setVMClass(): Class<InfoListViewModel> {
        return InfoListViewModel::class.java
    }

    // content only decides which branch runs; the request itself sends searchTitle, which every
    // caller sets to the same text first.
    private fun search(content: String?) {
        currentPage = 1
        if (content != null && content.length > 0) {
            adapter.emptyLayout?.visibility = View.VISIBLE
            when (WiFiManager.getInstance(activity).hasNetwork()) {
                false -> {
                    group_no_net.visibility = View.VISIBLE
                    srl_info.visibility = View.GONE
                }
                else -> {
                    group_no_net.visibility = View.GONE
                    srl_info.visibility = View.VISIBLE
                    needClear=true
                    viewModel.getInfoList(currentPage, false,searchTitle!!)
                }
            }

        }else{
            // An empty query clears the rows and hides the empty layout, so the screen stays blank
            // until something is typed.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            adapter.emptyLayout?.visibility = View.INVISIBLE
        }
    }

}
