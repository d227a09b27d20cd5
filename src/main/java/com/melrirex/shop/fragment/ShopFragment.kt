/*
 * Shows the mall articles in a two-column grid, paged through a ShopListViewModel. Pull-to-refresh
 * asks for the first page and load-more for the next, and an automatic refresh starts the first
 * load. The view model's articleMallList drives the adapter, which is replaced or appended to
 * depending on the view model's isRefresh flag. loadState reports failures, which stop both
 * indicators and show a toast. init registers the failure observer; initView wires the grid,
 * decoration, listeners and list observer. A tap opens the item's link outside the app.
 */
package com.melrirex.shop.fragment

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.toPx
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DividerGridItemDecoration
import com.melrirex.shop.R
import com.melrirex.shop.adapter.ShopListAdapter
import com.melrirex.shop.viewmodel.ShopListViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 商城列表
 */
class ShopFragment : BaseViewModelFragment<ShopListViewModel>() {

    var adapter = ShopListAdapter()

    override fun getLayoutId() = R.layout.fragment_shop

    override fun init() {
        super.init()
        viewModel.loadState.observe(this) {
            when (it) {
                is LoadState.Fail -> {
                    // A failed page ends the refresh or load-more, so the user can pull again.
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).finishLoadMore()
                    it.msg.run {
                        // Leaving off the first letter lets both "Failed to connect" and "failed
                        // to connect" match, and likewise for the host lookup message; any other
                        // message is shown as it is.
                        if (contains("ailed to connect") or contains("nable to resolve")) {  //网络连接失败   Unable to resolve host
                            ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
                        } else {
                            ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                        }
                    }

                }
                else -> {

                }
            }

        }
    }


    override fun setVMClass(): Class<ShopListViewModel> {
        return ShopListViewModel::class.java
    }

    override fun initView() {
        //初始化
        requireView().findViewById<RecyclerView>(R.id.rlv_info).layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rlv_info).adapter = adapter
        // Tapping an item hands its linkUrl to whatever app handles ACTION_VIEW; NEW_TASK lets
        // that app start in its own task.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.data.get(position)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bean.linkUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent); //启动浏览器
        }

        if (requireView().findViewById<RecyclerView>(R.id.rlv_info).itemDecorationCount > 0) {
            //目前这种添加decoration的方法,需要先清除所有的decoration,否则会一直添加
            requireView().findViewById<RecyclerView>(R.id.rlv_info).removeItemDecorationAt(0);
        }

        // The column count of 2 matches the span of the GridLayoutManager set above, and both
        // spacings are 10 converted through toPx.
        requireView().findViewById<RecyclerView>(R.id.rlv_info).addItemDecoration(
            DividerGridItemDecoration(
                2,
                10.toPx,
                10.toPx,
                true
            )
        )

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).setEnableLoadMore(true)
        // The empty layout is set before any reply if the adapter holds no data yet.
        setEmptyView()
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_info)
            .setOnRefreshListener {

                // Passing true makes the view model go back to page 1, and the reply then replaces
                // the list.
                viewModel.getShopRefresh(requireContext(), true)
            }
        //加载
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_info)
            .setOnLoadMoreListener {

                // Passing false moves the view model to the next page, and the reply is then
                // appended to the list.
                viewModel.getShopRefresh(requireContext(), false)
            }
        // autoRefresh fires the refresh listener above, so the first page loads without the user
        // pulling.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).autoRefresh()

        //监听实时数据
        initObserve()
    }

    /**
     * Called once from initView, this ties the adapter's contents to each value posted to
     * articleMallList.
     */
    private fun initObserve() {
        // Both indicators end on every reply; loading more stays offered while a next page exists.
        viewModel.articleMallList.observe(this, {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_info).setEnableLoadMore(it.isHasNextPage)
            // A refresh replaces the list, a null list becoming empty first so setNewInstance gets
            // a list; a further page is added below.
            if (viewModel.isRefresh) {
                if (it.list == null)
                    it.list = ArrayList()
                adapter.setNewInstance(it.list)

            } else it.list?.let { page -> adapter.addData(page) }
            // The empty check runs again after each reply, since a refresh can bring back an empty
            // page.
            setEmptyView()
        })
    }

    /**
     * Sets the empty layout only when the adapter holds no items; when items are present it does
     * nothing.
     */
    private fun setEmptyView() {
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data");
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

}
