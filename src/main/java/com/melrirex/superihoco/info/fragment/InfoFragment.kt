/*
 * Shows a paged info list in a RecyclerView inside a refresh and load-more layout, fed by
 * InfoListViewModel. The refresh and load-more listeners request currentPage. The infoListBean
 * observer appends the results, enables load-more from hasNextPage, ends the spinner through
 * stopLoad and only then advances currentPage, so page numbering depends on that order. Failures
 * come through loadState; they only end the spinner and show a toast. Taps are routed by
 * hasContent and contentType to a web page, the detail screen or the inline video, and players are
 * released on pause or when a row leaves the window.
 */
package com.melrirex.superihoco.info.fragment

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.printNoNull
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.info.R
import com.melrirex.superihoco.info.activity.InfoDetailActivity
import com.melrirex.superihoco.info.activity.SearchInfoActivity
import com.melrirex.superihoco.info.adapter.InfoListAdapter
import com.melrirex.superihoco.info.bean.InfoListDetailBean
import com.melrirex.superihoco.info.viewmodel.InfoListViewModel
import kotlinx.android.synthetic.main.fragment_info.*

class InfoFragment : BaseViewModelFragment<InfoListViewModel>() {
    private var loadMoreEnable = false
    private var currentPage = 1
    private var isInit = false
    private val list = ArrayList<InfoListDetailBean>()
    private lateinit var adapter: InfoListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_info

    override fun init() {
        super.init()
        viewModel.loadState.observe(this, Observer {
            when (it) {
                is LoadState.Fail -> {
                    stopLoad()
                    // Messages containing either connection-error fragment get the generic network
                    // string; any other failure text is shown as it is.
                    if (it.msg.contains("ailed to connect") or it.msg.contains("nable to resolve"))
                        ToastUtil.showToast(getString(com.melrirex.base.R.string.network_connection_failed), Toast.LENGTH_SHORT)
                    else
                        ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                }
                else -> {}
            }
        })

        viewModel.infoListBean.observe(this, {
            // Page 1 means a fresh refresh, so the old rows are dropped first, and the whole list
            // is redrawn below.
            if (currentPage == 1) {
                adapter.data.clear()
            }
            this.isInit = true
            adapter.addData(it.list)
            //全部列表项更新
            if (currentPage == 1) {
                adapter.notifyDataSetChanged()
            }

            loadMoreEnable = it.hasNextPage
            srl_info.setEnableLoadMore(loadMoreEnable)
            stopLoad()
            // This runs after stopLoad because stopLoad reads currentPage == 1 to choose between
            // finishRefresh and finishLoadMore. For example, a refresh sets the page to 1, its
            // response finishes the refresh, the page becomes 2, and the next load-more asks for
            // page 2.
            currentPage++
        })
    }
    
    // On failure currentPage is not advanced, so a retry asks for the same page.
    private fun stopLoad() {
        if (currentPage==1) {
            srl_info.finishRefresh()
            setEmptyView()
        } else {
            srl_info.finishLoadMore()
        }
    }

    private fun setEmptyView() {
        if (list.size == 0) {
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    override fun initView() {
        tv_search.setOnClickListener {
            startActivity(Intent(activity, SearchInfoActivity::class.java))
        }
        rlv_info.layoutManager = LinearLayoutManager(activity)
        adapter = InfoListAdapter(list)
        rlv_info.adapter = adapter
        rlv_info.setHasFixedSize(true)

        srl_info.setEnableRefresh(true)
        srl_info.setEnableLoadMore(loadMoreEnable)
        rlv_info.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // When a row leaves the window, saved playback progress is cleared, and if that row
            // holds a video player every player is released. Any exception is printed and
            // swallowed.
            override fun onChildViewDetachedFromWindow(view: View) {
                try {
                    JZUtils.clearSavedProgress(requireContext(), null)
                    val jzvdStd: Jzvd? = view.findViewById(R.id.videoplayer)
                    if (jzvdStd != null) {
                        Jzvd.releaseAllVideos()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        srl_info.setOnRefreshListener {
            // Resetting to 1 before the request makes the observer clear the old rows.
            currentPage=1
            viewModel.getInfoList(currentPage, false, "")
        }
        srl_info.setOnLoadMoreListener {
            viewModel.getInfoList(currentPage, false, "")
        }
        // isInit becomes true only after the first response, so a recreated view gets its empty
        // view back without waiting for new data.
        if (isInit) {
            setEmptyView()
        }

        adapter.addChildClickViewIds(R.id.iv_info, R.id.TitleLL)
        adapter.setOnItemChildClickListener { _, view, position ->
            itemClick(view, position)
        }

        adapter.setOnItemClickListener { _, view, position ->
            itemClick(view, position)
        }
    }

    // Items with hasContent other than 1, and content types other than null, 0 or 1, do nothing.
    // Type 1 opens linkUrl in a web page and records a page event. For the rest, if the item has a
    // video, only a TitleLL tap opens the detail screen and every tap redraws the row; without a
    // video, any tap opens the detail screen.
    private fun itemClick(view: View, index: Int) {
        val bean = adapter.data[index]
        when {
            bean.hasContent != 1 -> {return}
            bean.contentType == null || bean.contentType == 0-> {}
            bean.contentType==1 -> {
                ARouter.getInstance().build("/common/activity_simple_web")
                    .withString("url", bean.linkUrl)
                    .withString("title", "")
                    .navigation()
                savePageVent("SimpleWebActivity_info_detail")
                return
            }
            else -> {return}
        }
        if (bean.videoUrl.printNoNull().isNotEmpty()) {
            if (view.id == R.id.TitleLL) {
                InfoDetailActivity.actionStart(activity!!, bean.id)
            }
            adapter.notifyItemChanged(index)
        } else {
            InfoDetailActivity.actionStart(activity!!, bean.id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume before any data has arrived starts a refresh.
        if (!isInit) {
            srl_info.autoRefresh()
        }
        // -1 means no row is playing. Otherwise the player of that row is restarted through its
        // retry button, since onPause released all videos.
        if (adapter.curPlayPosition != -1) {
            val videoplayer: View? =
                adapter.getViewByPosition(adapter.curPlayPosition, R.id.videoplayer)
            videoplayer?.let {
                (videoplayer as JzvdStd).mRetryBtn.callOnClick()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun setVMClass(): Class<InfoListViewModel>? = InfoListViewModel::class.java
}
