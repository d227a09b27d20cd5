/*
 * Searches devices by the text typed into the search box and lists the matches; tapping a row
 * hands that device to RouterUtil. Each submit or keystroke stores the text in searchTitle and
 * calls search, which shows the no-network group, asks the view model to query, or clears the list
 * when the text is blank. Results come back through the searchBeans observer, which fills the
 * adapter and shows the device empty view when nothing matched. The retry button reruns search
 * with the last stored text.
 */
package com.melrirex.superApp.main.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.easepal.softaplib.wifi.WiFiManager
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.adapter.SearchDeviceAdapter
import com.melrirex.superApp.main.core.RouterUtil
import com.melrirex.superApp.main.viewmodel.DeviceSearchViewModel
import kotlinx.android.synthetic.main.activity_search_device.*

class SearchDeviceActivity : BaseViewModelActivity<DeviceSearchViewModel>() {
    private lateinit var deviceAdapter: SearchDeviceAdapter
    // Last text in the search box, read by the results observer and the retry button.
    private var searchTitle:String?=""
    override fun getLayoutId(): Int {
        return R.layout.activity_search_device
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        sv_device.setIconifiedByDefault(false)
        // Color 0 is fully transparent, so the box's underline plate loses its background.
        sv_device.findViewById<View>(R.id.search_plate)?.setBackgroundColor(0)
        sv_device.findViewById<TextView>(R.id.search_src_text)?.setTextSize(14f)
        // Both callbacks query, so every keystroke sends a request; submit also drops focus from
        // the box.
        sv_device.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchTitle=query
                search(query)
                sv_device.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                searchTitle=newText
                search(newText)
                return true
            }
        })
        iv_back.setOnClickListener {
            finish()
        }
        deviceAdapter = SearchDeviceAdapter()
        deviceAdapter.setOnItemClickListener { _, _, position ->
            val bean = deviceAdapter.data[position]
            RouterUtil.routerMethod(this, bean)
        }
        rlv_search_device.layoutManager = LinearLayoutManager(this)
        rlv_search_device.adapter = deviceAdapter
        stateObserver(true)
        viewModel.searchBeans.observe(this) {
            // A reply that arrives after the box was cleared is dropped, so the list stays blank.
            if (searchTitle.isNullOrEmpty()) return@observe
            deviceAdapter.setList(it)
            // A non-blank query with no matches makes the empty layout visible and sets the device
            // empty view.
            if (it.isEmpty()) {
                deviceAdapter.emptyLayout?.visibility = View.VISIBLE
                deviceAdapter.setEmptyView(R.layout.layout_empty_view_device)
            }
        }

        tv_retry.setOnClickListener {
            search(searchTitle)
        }
    }

    // Blank or null text never reaches the view model; it only empties the list and hides the
    // empty layout.
    private fun search(content: String?) {
        if (!content.isNullOrEmpty()) {
            if (!WiFiManager.getInstance(activity).hasNetwork()){
                group_no_net.visibility= View.VISIBLE
                rlv_search_device.visibility= View.GONE
            }else{
                group_no_net.visibility= View.GONE
                rlv_search_device.visibility= View.VISIBLE
                viewModel.queryDevice(content)
            }

        } else {
            // The data is cleared in place, so notifyDataSetChanged is needed to redraw the list.
            deviceAdapter.data.clear()
            deviceAdapter.emptyLayout?.visibility = View.GONE
            deviceAdapter.notifyDataSetChanged()
        }
    }

    override fun setVMClass(): Class<DeviceSearchViewModel> {
        return DeviceSearchViewModel::class.java
    }
}
