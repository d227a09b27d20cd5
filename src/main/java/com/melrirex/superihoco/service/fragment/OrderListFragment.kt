/*
 * Shows one paged list of orders, fetched through OrderListViewModel with the fragment's type and
 * a page counter. Pull-to-refresh resets the page to 1 and clears the rows, while load-more asks
 * for currentPage. Each page that arrives is appended, decides whether load-more stays enabled,
 * and advances currentPage. The first load is started from onResume while isInit is false. A
 * tapped row opens its detail, its action view opens RatActivity, and a matching result removes
 * the row at the remembered position.
 */
package com.melrirex.superihoco.service.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.activity.OrderDetailActivity
import com.melrirex.superihoco.service.activity.RatActivity
import com.melrirex.superihoco.service.adapter.OrderListAdapter
import com.melrirex.superihoco.service.bean.response.OrderListBean
import com.melrirex.superihoco.service.constant.Constants
import com.melrirex.superihoco.service.viewmodel.OrderListViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * type is passed to every getOrderList call and selects which list this fragment shows. It travels
 * in the arguments, so a fragment that the system restores keeps it.
 */
class OrderListFragment() : BaseViewModelFragment<OrderListViewModel>() {
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }
    /**
     * requireArguments throws if the no-argument constructor was used and no arguments were set
     * afterwards.
     */
    private val type: Int get() = requireArguments().getInt("type")

    companion object {
        const val SERVING = 0
        const val EVALUATION = 1
        const val COMPLETE = 2
    }

    private lateinit var adapter: OrderListAdapter
    /**
     * Becomes true once a page arrives; while it is false, every onResume triggers an autoRefresh.
     */
    private var isInit = false
    private val orderList = arrayListOf<OrderListBean>()
    /**
     * The next page to request, starting at 1; it only advances when a page arrives, so a failed
     * request is retried with the same number.
     */
    private var currentPage = 1
    private var loadMoreEnable = false

    private var sendPos = 0

    override fun init() {
        super.init()

        viewModel.loadState.observe(this) {
            if (it is LoadState.Fail) {
                stopLoad()
                // Connection and DNS failures are matched by substring without their first letter,
                // so both capitalizations match, and are shown as a generic network error.
                if (it.msg.contains("ailed to connect") or it.msg.contains("nable to resolve")) {
                    ToastUtil.showToast(getString(com.melrirex.base.R.string.network_connection_failed), Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                }
            }
        }

        viewModel.orderListBean.observe(this) {
            isInit = true
            adapter.addData(it.list)
            loadMoreEnable = it.hasNextPage
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setEnableLoadMore(loadMoreEnable)
            // Example: after a refresh currentPage is 1, so stopLoad finishes the refresh and may
            // show the empty view, then currentPage becomes 2 for the next load-more.
            stopLoad()
            currentPage++
        }

    }

    private fun stopLoad() {
        // A page counter of 1 means the pending request was a refresh; any higher value means it
        // was a load-more, which has its own finish call.
        if (currentPage == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).finishRefresh()
            setEmptyView()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).finishLoadMore()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    fun setIsInit(isInit: Boolean) {
        this.isInit = isInit
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rlv_order_list).layoutManager = LinearLayoutManager(activity)
        adapter = OrderListAdapter(orderList)
        requireView().findViewById<RecyclerView>(R.id.rlv_order_list).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setEnableLoadMore(loadMoreEnable)
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setOnLoadMoreListener {
            viewModel.getOrderList(type, currentPage)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setOnRefreshListener {
            currentPage = 1
            // The old rows are dropped before page 1 is requested, so the new results are not
            // appended after stale ones.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            viewModel.getOrderList(type, currentPage)
        }

        // When the view is rebuilt after data has loaded, no fetch will reach stopLoad, so the
        // empty view is set here.
        if (isInit) {
            setEmptyView()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.data[position]
            sendPos = position
            OrderDetailActivity.actionStart(activity!!, bean)
        }

        adapter.addChildClickViewIds(R.id.tv_action)
        adapter.setOnItemChildClickListener { _, _, position ->
            val bean = adapter.data[position]
            sendPos = position
            RatActivity.actionStart(activity!!, bean)
        }
    }

    private fun setEmptyView() {
        if (orderList.size == 0) {
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInit) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).autoRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both RESULT_OK and DELETE_ORDER from a RAT request remove the row at sendPos; any other
        // result leaves the list unchanged.
        if (requestCode == Constants.RAT && (resultCode == RESULT_OK || resultCode == Constants.DELETE_ORDER)) {
            adapter.removeAt(sendPos)
        }
    }

    override fun setVMClass(): Class<OrderListViewModel> {
        return OrderListViewModel::class.java
    }
}
