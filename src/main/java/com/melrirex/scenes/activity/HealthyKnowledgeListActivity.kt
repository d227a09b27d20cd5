/*
 * Shows a paged knowledge list with pull-to-refresh and load-more. Refresh calls
 * getHealthListRefresh with true, and load-more calls it with false. The gethealthKnowledgeList
 * observer checks viewModel.isRefresh. If it is set, the reply replaces the rows; if not, the
 * reply is appended. isHasNextPage decides whether more pages can be loaded. Tapping a row opens
 * the info detail route with that row's id.
 */
package com.melrirex.scenes.activity

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.toPx
import com.melrirex.base.widget.DividerDecoration
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.HealthListAdapter
import com.melrirex.scenes.viewmodel.HealthViewModel
import kotlinx.android.synthetic.main.activity_healthy_knowledge_list.*

/**
 * @Description 健康学习列表
 */
class HealthyKnowledgeListActivity : BaseViewModelActivity<HealthViewModel>() {

    var adapter = HealthListAdapter()

    override fun getLayoutId(): Int = R.layout.activity_healthy_knowledge_list

    override fun initView() {
        super.initView()
        // A failed page ends the refresh or load-more, so the user can pull again.
        stateObserver(true, onFail = { healthSrf.finishRefresh(); healthSrf.finishLoadMore() })
        healthRv
            .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        healthRv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/info/activity_info_detail")
                .withSerializable("id", adapter.data[position].id)
                .navigation()
        }
        healthRv.addItemDecoration(
            DividerDecoration(
                Color.parseColor("#EDEFF4"), 1.toPx
            )
        )
        // Load-more starts enabled. After each reply it follows isHasNextPage.
        healthSrf.setEnableLoadMore(true)
        setEmptyView()
        healthSrf.setOnRefreshListener {
            viewModel.getHealthListRefresh(activity, true)
        }
        healthSrf.setOnLoadMoreListener {
            viewModel.getHealthListRefresh(activity, false)
        }
        // Starts the first page through the refresh listener, so the list fills without a manual
        // pull.
        healthSrf.autoRefresh()
        initObserve()
    }

    private fun initObserve() {
        viewModel.gethealthKnowledgeList.observe(this) {
            healthSrf.finishRefresh()
            // Both indicators end on every reply; loading more stays offered while a next page exists.
            healthSrf.finishLoadMore()
            // A last page (isHasNextPage false) turns off further load-more until the next reply
            // says otherwise.
            healthSrf.setEnableLoadMore(it.isHasNextPage)
            if (viewModel.isRefresh) {
                // A null list on refresh becomes an empty one, so old rows are cleared and the
                // empty view can show.
                if (it.list == null) {
                    it.list = mutableListOf()
                }
                adapter.setNewInstance(it.list)
            } else {
                // A further page is added below the rows already shown.
                it.list?.let { page -> adapter.addData(page) }
            }
            // Checked after both refresh and append, so a refresh returning zero items brings the
            // empty layout back.
            setEmptyView()
        }
    }

    /**
     * 设置空的默认view
     */
    private fun setEmptyView() {
        if (adapter.data?.isEmpty() == true) {
            LogUtils.e("empty data")
            adapter?.setEmptyView(R.layout.layout_empty_view)
        }
    }

    override fun setVMClass(): Class<HealthViewModel> = HealthViewModel::class.java
}
