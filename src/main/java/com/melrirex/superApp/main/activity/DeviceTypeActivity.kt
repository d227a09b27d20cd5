/*
 * Lists device categories on the left and shows one TypeListDetailFragment per category in a
 * NoScrollViewPager. Tapping a category moves the pager to the matching page and marks that
 * category in CategoryAdapter. The observer of viewModel.category builds both the list and the
 * pages, so it is registered before getCategory is called. Search and QR scan work as on the
 * all-devices screen. The activity finishes when either the get_user_device or the token_expired
 * event is posted on LiveEventBus.
 */
package com.melrirex.superApp.main.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.adapter.FragmentAdapter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.RvItemDecoration
import com.melrirex.superApp.main.adapter.CategoryAdapter
import com.melrirex.superApp.main.fragment.TypeListDetailFragment
import com.melrirex.superApp.main.viewmodel.CategoryViewModel
import com.melrirex.superApp.main.widget.NoScrollViewPager
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

//添加设备全部分类列表页
class DeviceTypeActivity : BaseViewModelActivity<CategoryViewModel>() {

    private lateinit var adapter: CategoryAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_device_type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Null is passed so that no saved state, including the pager's fragments, is restored; the
        // fragments are created again from the next category load.
        super.onCreate(null)
    }

    override fun setVMClass(): Class<CategoryViewModel> {
        return CategoryViewModel::class.java
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        //返回键
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        stateObserver(true)
        findViewById<RecyclerView>(R.id.rlv_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rlv_type).addItemDecoration(RvItemDecoration(48f))
        adapter = CategoryAdapter()
        findViewById<RecyclerView>(R.id.rlv_type).adapter = adapter
        // Only clicks on tv_device_category inside a row reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.tv_device_category)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            findViewById<NoScrollViewPager>(R.id.vp_device).setCurrentItem(position, false)
            // this.adapter is needed because the lambda parameter named adapter shadows the field.
            this.adapter.setCurrentItem(position)
        }
        viewModel.category.observe(this) { list ->
            val fragmentList = arrayListOf<TypeListDetailFragment>()
            list.forEach { bean ->
                fragmentList.add(TypeListDetailFragment(bean.id, bean.name))
            }
            adapter.setList(list)
            // Each emission replaces the pager adapter with fresh fragments built from the new
            // list.
            findViewById<NoScrollViewPager>(R.id.vp_device).adapter =
                FragmentAdapter(supportFragmentManager, fragmentList)
        }
        viewModel.getCategory()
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
        // Both events are observed with this activity as the lifecycle owner, so the observers are
        // removed when it is destroyed. The String payload is ignored.
        LiveEventBus.get("get_user_device", String::class.java).observe(this) {
            finish()
        }
        LiveEventBus.get("token_expired", String::class.java).observe(this) {
            finish()
        }
    }
}
