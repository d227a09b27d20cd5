/*
 * Lists devices for update checking. Each time the activity resumes, an auto-refresh triggers the
 * refresh listener, which calls getDeviceUpdateList. The deviceUpdateList observer ends the
 * refresh, replaces every row with the reply and re-checks the empty view. Tapping a row passes
 * that row's whole object as the serialized "data" extra to the update info route.
 */
package com.melrirex.scenes.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.DeviceUpdateListAdapter
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.viewmodel.DevcieUpdateViewModel
import kotlinx.android.synthetic.main.activity_device_update_list.*

/**
 * @Description 检测更新
 */
class DeviceUpdateListActivity : BaseViewModelActivity<DevcieUpdateViewModel>() {

    var adapter = DeviceUpdateListAdapter()

    override fun getLayoutId(): Int = R.layout.activity_device_update_list

    override fun initView() {
        super.initView()
        // A failed load ends the refresh, so the user can pull again.
        stateObserver(true, onFail = { deviceupdateSrf.finishRefresh() })
        deviceupdateRv
            .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        deviceupdateRv.adapter = adapter
        // The row's full object is sent, so the next page needs no further lookup.
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/scenes/deviceshare/activity/deviceUpdateinfo")
                .withSerializable("data", adapter.data[position])
                .navigation()
        }
        setEmptyView()
        // The only caller of getDeviceUpdateList; both pull gestures and autoRefresh go through
        // it.
        deviceupdateSrf.setOnRefreshListener {
            viewModel.getDeviceUpdateList()
        }
        initObserve()
    }

    private fun initObserve() {
        viewModel.deviceUpdateList.observe(this) {
            deviceupdateSrf.finishRefresh()
            // The reply replaces the rows instead of appending, so a refresh never duplicates
            // entries.
            adapter.setNewInstance(it as MutableList<GetDeviceUpdateponse>)
            setEmptyView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the foreground, such as coming back from the info page.
        deviceupdateSrf.autoRefresh()
    }

    /**
     * 设置空的默认view
     */
    private fun setEmptyView() {
        if (adapter.data?.isEmpty() == true) {
            LogUtils.e("empty data")
            adapter?.setEmptyView(R.layout.layout_empty_device_update_view)
        }
    }

    override fun setVMClass(): Class<DevcieUpdateViewModel> = DevcieUpdateViewModel::class.java
}
