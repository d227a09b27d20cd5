/*
 * Shows every device type in a three-column grid, loaded through DeviceDetailListViewModel without
 * a category id, and routes a tapped type through RouterUtil. The search bar opens
 * SearchDeviceActivity, and the scan icon asks for camera permission before opening the QR scan
 * route.
 */
package com.melrirex.superApp.main.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.adapter.DetailAdapter
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.melrirex.superApp.main.core.RouterUtil
import com.melrirex.superApp.main.viewmodel.DeviceDetailListViewModel
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

//全部设备
class DeviceAllActivity : BaseViewModelActivity<DeviceDetailListViewModel>() {
    /**
     * Backing list handed to DetailAdapter; the observer appends each emitted list to it without
     * clearing it, then refreshes the whole adapter.
     */
    private val detailList = arrayListOf<DeviceListDetailBean>()
    private lateinit var detailAdapter: DetailAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_device_all
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null instead of savedInstanceState, so the superclass restores no saved state and
        // the screen is rebuilt from scratch after recreation.
        super.onCreate(null)
    }

    override fun setVMClass(): Class<DeviceDetailListViewModel> {
        return DeviceDetailListViewModel::class.java
    }

    override fun initView() {
        super.initView()
        // The request is issued before the observer below is attached, and its result reaches the
        // grid only through detailListBean.
        viewModel.getDetailListNotId()
        findViewById<TextView>(R.id.tv_device_all_title).text="全部设备"
        findViewById<Button>(R.id.tv_select_device).text="选择设备"
        val vpDeviceList = findViewById<RecyclerView>(R.id.vp_device_list)
        vpDeviceList.layoutManager = GridLayoutManager(activity, 3)
        detailAdapter = DetailAdapter(detailList)
        findViewById<RecyclerView>(R.id.vp_device_list).adapter = detailAdapter
        findViewById<RecyclerView>(R.id.vp_device_list).setHasFixedSize(true)
        stateObserver(true)
        viewModel.detailListBean.observe(this) {
            detailList.addAll(it)
            detailAdapter.notifyDataSetChanged()
        }
        // Reads the tapped bean from the adapter's data at the clicked position and hands it,
        // together with this activity, to RouterUtil.routerMethod.
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            RouterUtil.routerMethod(this, detailAdapter.data[position])
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            startActivity(Intent(this, SearchDeviceActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener { view ->
            PermissionDialogUtil.showLocationDialog(
                this,
                "CAMERA_PERMISSION",
                arrayOf(Manifest.permission.CAMERA),
                getString(R.string.permission_title),
                "二维码配网需要开启相机权限，请您确认授权，否则无法使用该功能"
            ) {
                // The dialog callback reports an int. For example, -1 shows a toast pointing to
                // the system settings, 1 opens the scan screen through its ARouter path, and any
                // other value shows the allow-camera-permission toast.
                when (it) {
                    -1 -> ToastUtil.showToast("请前往系统设置中开启相机权限", type = 1)
                    1 -> {
                        ARouter.getInstance().build("/wifi_net/activity_scan_qr_code").navigation()
                    }
                    else -> {
                        ToastUtil.showToast(
                            view.resources.getString(R.string.allow_camera_permission),
                            type = 1
                        )
                    }
                }
            }
        }
    }
}
