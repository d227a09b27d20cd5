/*
 * Shows the device details of one category in a three-column grid, titled with the category name.
 * initView binds an adapter over detailList and observes the view model. onResume asks for the
 * list by cid until a first result arrives and sets isDataInit. Tapping an item hands that entry
 * to RouterUtil.routerMethod.
 */
package com.melrirex.superApp.main.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.adapter.DetailAdapter
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.melrirex.superApp.main.core.RouterUtil
import com.melrirex.superApp.main.viewmodel.DeviceDetailListViewModel
import kotlinx.android.synthetic.main.fragment_device_type_detail.*

class TypeListDetailFragment(cid: Int = 0,
                             category: String = "")
    : BaseViewModelFragment<DeviceDetailListViewModel>() {

    // Kept in the arguments, which the system hands back when it recreates the fragment through
    // the no-argument constructor.
    init {
        arguments = Bundle().apply { putInt("cid", cid); putString("category", category) }
    }
    private val cid get() = requireArguments().getInt("cid")
    // Both values are read from the arguments on each access, and a missing category string
    // becomes empty.
    private val category get() = requireArguments().getString("category").orEmpty()

    private val detailList = arrayListOf<DeviceListDetailBean>()
    private lateinit var detailAdapter: DetailAdapter
    // Set only in the observer, so each onResume requests the list again until one has been
    // delivered.
    private var isDataInit = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_type_detail;
    }

    override fun initView() {
        tv_title.text = category
        rlv_type_list.layoutManager = GridLayoutManager(activity, 3)
        detailAdapter = DetailAdapter(detailList);
        rlv_type_list.adapter = detailAdapter
        rlv_type_list.setHasFixedSize(true)
        stateObserver(true)
        viewModel.detailListBean.observe(this) {
            isDataInit = true
            // Appends to the list given to the adapter, so a second emission adds to the shown
            // items rather than replacing them.
            detailList.addAll(it)
            detailAdapter.notifyDataSetChanged()
        }
        detailAdapter.setOnItemClickListener { _, _, position ->
            val detail = detailAdapter.data[position]
            // context is null once the fragment is detached, and the tap then does nothing.
            context?.let { RouterUtil.routerMethod(it, detail) }
        }
    }

    override fun setVMClass(): Class<DeviceDetailListViewModel> {
        return DeviceDetailListViewModel::class.java
    }

    override fun onResume() {
        super.onResume()
        if (!isDataInit) {
            viewModel.getDetailList(cid)
        }
    }

}
