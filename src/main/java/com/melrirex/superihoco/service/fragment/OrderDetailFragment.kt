/*
 * Shows one order's details, read from the fragment arguments under Constants.INFO_DETAIL_BEAN.
 * init must run before initView, because initView reads detailBean and a missing argument leaves
 * that lateinit field unset. initView first reveals the extra layout groups chosen by serviceType,
 * then fills the fields common to every order.
 */
package com.melrirex.superihoco.service.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.bean.response.OrderListBean
import com.melrirex.superihoco.service.constant.Constants

class OrderDetailFragment : BaseFragment() {

    private lateinit var detailBean: OrderListBean

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_detail
    }

    override fun init() {
        super.init()
        arguments?.let {
            // The cast throws if the stored value is not an OrderListBean; with no arguments at
            // all, detailBean stays uninitialized and initView throws on first access.
            detailBean = it.getSerializable(Constants.INFO_DETAIL_BEAN) as OrderListBean
        }
    }

    override fun initView() {
        // Service type 1 shows the new address; type 2 shows the purchase time and serial number;
        // any other value leaves both groups as the layout defines them.
        when (detailBean.serviceType) {
            1 -> {
                requireView().findViewById<Group>(R.id.group_new_location).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_new_location).text = detailBean.newAddress
            }
            2 -> {
                requireView().findViewById<Group>(R.id.group_buy).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.group_sn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_buy_time).text = AppUtil.timeToDate(detailBean.buyTime)
                requireView().findViewById<TextView>(R.id.tv_sn).text = detailBean.sn
            }
        }

        // The order number is shown after the order_num string, and each timestamp is formatted
        // through AppUtil.timeToDate.
        requireView().findViewById<TextView>(R.id.tv_order_num).text = getString(R.string.order_num) + detailBean.orderNo
        requireView().findViewById<TextView>(R.id.tv_name).text = detailBean.customerName
        requireView().findViewById<TextView>(R.id.tv_product_type).text = detailBean.deviceTypeCode
        requireView().findViewById<TextView>(R.id.tv_create_time).text = AppUtil.timeToDate(detailBean.createTime)
        requireView().findViewById<TextView>(R.id.tv_order_time).text = AppUtil.timeToDate(detailBean.appointmentTime)
        requireView().findViewById<TextView>(R.id.tv_location).text = detailBean.address
        requireView().findViewById<TextView>(R.id.tv_phone).text = detailBean.mobile
    }
}
