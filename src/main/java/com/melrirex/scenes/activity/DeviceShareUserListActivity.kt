/*
 * Lists the users a device is shared with and lets each row's sharing be switched on or off. The
 * data comes from the intent. initView must call ARouter's inject before dataBean is read. A row
 * button sends the opposite of the row's deviceStatus to the view model, along with the row
 * position. When putState emits that position back, the row's local status is flipped and redrawn.
 * The list therefore changes only after the view model reports the result.
 */
package com.melrirex.scenes.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.DeviceShareUserListAdapter
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import com.melrirex.scenes.viewmodel.DeviceShareViewModel
import kotlinx.android.synthetic.main.activity_device_share.*

class DeviceShareUserListActivity : BaseViewModelActivity<DeviceShareViewModel>() {

    // Filled from the "data" intent extra by the ARouter injector
    @JvmField
    var dataBean: GetDeviceShareManagerResponse? = null

    var adapter = DeviceShareUserListAdapter(mutableListOf())

    override fun getLayoutId(): Int = R.layout.activity_device_share
    override fun setVMClass(): Class<DeviceShareViewModel> =
        DeviceShareViewModel::class.java

    override fun initView() {
        super.initView()
        ARouter.getInstance().inject(this)
        stateObserver(true)
        deviceShareRv
            .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter.addChildClickViewIds(R.id.bt)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data.get(position)
            when (view.id) {
                R.id.bt -> {
                    // Requests the opposite state: status 0 sends 1, and any other value sends 0.
                    // The position is echoed back through putState to find the row.
                    viewModel.putDeviceShareShared(
                        item.userDeviceId, if (item.deviceStatus == 0) 1 else 0, position
                    )
                }
                else -> {}
            }
        }
        deviceShareRv.adapter = adapter
        setEmptyView()
        // If no extra was passed, dataBean is null and the list stays empty.
        dataBean?.apply {
            adapter.setNewInstance(sharedUser)
        }
        initObserve()
    }

    private fun initObserve() {

        // The emitted value is the row position. For example, row 2 with status 1 becomes 0, and
        // only row 2 is redrawn.
        viewModel.putState.observe(this) {
            val list = adapter.data
            val item = list.get(it)
            if (item.deviceStatus == 0) {
                item.deviceStatus = 1
            } else {
                item.deviceStatus = 0
            }
            adapter.notifyItemChanged(it)
        }
    }

    /**
     * 设置空的默认view
     */
    private fun setEmptyView() {
        if (adapter.data?.isEmpty() == true) {
            LogUtils.e("empty data")
            adapter?.setEmptyView(R.layout.layout_empty_share_device_user_view)
            getTitleBarRightIv()?.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.img_add)
                setOnClickListener {
                    dataBean?.apply {
                        // The add icon opens the share page with the device sn. It does nothing
                        // when dataBean is null.
                        ARouter.getInstance().build("/scenes/deviceshare/activity/deviceshare")
                            .withString("sn", sn).navigation()
                    }
                }
            }
        }
    }

}
