/*
 * Lists device share messages and lets the user accept or refuse each one, reloading the list
 * after every answer. initView wires the button clicks, the empty view and pull to refresh,
 * registers observers and then starts an automatic refresh, which asks the view model for the
 * share list. The list observer replaces the adapter data and stops the refresh animation; the put
 * observer fetches the list again, so an answered item is reloaded rather than edited locally.
 */
package com.melrirex.superApp.user.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.adapter.MessageListAdapter
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.viewmodel.MessageViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MessageActivity : BaseViewModelActivity<MessageViewModel>() {

    var adapter = MessageListAdapter(ArrayList())

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.message_center))
        stateObserver(true)
        findViewById<RecyclerView>(R.id.messageRv).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Only these two child views fire the child click listener below.
        adapter.addChildClickViewIds(R.id.acceptBt, R.id.refuseBt)
        adapter.setOnItemChildClickListener { _, view, position ->
            val getDeviceShareResponse = adapter.data[position]
            val putDeviceShareRequest = PutDeviceShareRequest().apply {
                id = getDeviceShareResponse.id.toString()
            }
            when (view.id) {
                R.id.acceptBt -> {
                    // acceptBt sends status "1" and refuseBt sends "2", each with the clicked
                    // item's id as text.
                    putDeviceShareRequest.status = "1"
                }
                R.id.refuseBt -> {
                    putDeviceShareRequest.status = "2"
                }
            }
            viewModel.putDeviceShare(putDeviceShareRequest)
        }
        findViewById<RecyclerView>(R.id.messageRv).adapter = adapter
        setEmptyView()
        findViewById<SmartRefreshLayout>(R.id.messageSrf).setOnRefreshListener {
            viewModel.getDeviceShare()
        }
        initObserve()
        // autoRefresh runs the refresh listener set above, so the first load takes the same path
        // as a pull.
        findViewById<SmartRefreshLayout>(R.id.messageSrf).autoRefresh()
    }

    private fun initObserve() {
        viewModel.mGetDeviceShareResponseList.observe(this, {
            // A null list keeps the old data; the refresh animation is finished in either case.
            it?.let { adapter.setNewInstance(it as MutableList<GetDeviceShareResponse>) }
            setEmptyView()
            findViewById<SmartRefreshLayout>(R.id.messageSrf).finishRefresh()
        })
        viewModel.mPutDeviceShareResponse.observe(this, {
            viewModel.getDeviceShare()
        })
    }

    private fun setEmptyView() {
        // The adapter's empty view is only set when there is no data.
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    override fun setVMClass(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }

}
