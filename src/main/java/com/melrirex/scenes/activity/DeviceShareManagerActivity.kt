/*
 * Lists device share records in a pull-to-refresh recycler view. Every refresh calls the view
 * model's deviceShareShared, whether it comes from a pull, from creation or from each resume. The
 * observer then replaces the adapter data, reapplies the empty view and ends the refresh, while a
 * failed load ends it through stateObserver's onFail. Tapping a row routes to the share screen
 * with that row's record as a serializable "data" extra.
 */
package com.melrirex.scenes.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.DeviceShareListAdapter
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import com.melrirex.scenes.viewmodel.DeviceShareViewModel
import kotlinx.android.synthetic.main.activity_device_share_message.*

class DeviceShareManagerActivity : BaseViewModelActivity<DeviceShareViewModel>() {
    // Starts empty; setNewInstance replaces its whole list when results arrive.
    var adapter = DeviceShareListAdapter(ArrayList())

    override fun setVMClass(): Class<DeviceShareViewModel> {
        return DeviceShareViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_share_message
    }

    override fun initView() {
        super.initView()
        // A failed load ends the refresh, so the user can pull again.
        stateObserver(true, onFail = { deviceShareSrf.finishRefresh() })

        deviceShareRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        deviceShareRv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item: GetDeviceShareManagerResponse? = adapter.data[position]
            ARouter.getInstance().build("/scenes/deviceshare/activity/deviceShare").
            withSerializable("data", item!!).navigation()
        }
        // Called before any data arrives, so the empty layout shows until the first load returns.
        setEmptyView()
        deviceShareSrf.setOnRefreshListener {
            getViewModel().deviceShareShared()
        }
        initObserve()
        deviceShareSrf.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // On first start this runs after initView's autoRefresh, so the list is requested again on
        // each return to the foreground.
        deviceShareSrf.autoRefresh()
    }

    private fun initObserve() {
        getViewModel().mGetDeviceShareResponseList.observe(this) {
            // A null list keeps the current items, but the refresh still ends below.
            it?.run {
                adapter.setNewInstance(it as MutableList<GetDeviceShareManagerResponse>)
            }
            setEmptyView()
            deviceShareSrf.finishRefresh()
        }

    }

    private fun setEmptyView() {
        // Only the empty case is handled: it sets the empty layout and hides the title bar's right
        // icon, which gets a click listener that does nothing.
        if (adapter.data.isNullOrEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_share_device_view)
            getTitleBarRightIv()?.run {
                visibility = View.GONE
                setImageResource(R.drawable.img_add)
                setOnClickListener {
                }
            }
        }
    }
}
