/*
 * init reads the order from the arguments and registers two observers; initView then branches on
 * the order's status. Status 2 locks the three bars and the message field and fetches the stored
 * rating, which the detail observer writes in. Any other status leaves the form editable for
 * ratServer, which the host calls. A submitted rating shows a toast, returns RESULT_OK and closes
 * the host.
 */
package com.melrirex.superihoco.service.fragment

import android.app.Activity
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Toast
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.bean.response.OrderListBean
import com.melrirex.superihoco.service.constant.Constants
import com.melrirex.superihoco.service.viewmodel.RatViewModel

/**
 * The rating of the order in the argument "detailBean": three scores (attitude, efficiency,
 * quality) and a message. Status 1 takes a new rating (ratServer, from RatActivity's commit);
 * status 2 shows the stored one, read-only.
 */
class RatFragment : BaseViewModelFragment<RatViewModel>() {

    private lateinit var detailBean: OrderListBean

    override fun getLayoutId(): Int = R.layout.fragment_rat

    override fun setVMClass(): Class<RatViewModel> = RatViewModel::class.java

    override fun init() {
        super.init()
        arguments?.let {
            // The argument must be present, because initView reads detailBean, a lateinit, without
            // a check.
            detailBean = it.getSerializable(Constants.INFO_DETAIL_BEAN) as OrderListBean
        }
        stateObserver(true)
        // RESULT_OK tells OrderDetailActivity and OrderListActivity that the order moved on.
        viewModel.ratServerBean.observe(this) {
            ToastUtil.showToast(getString(R.string.submit_success), Toast.LENGTH_SHORT)
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        viewModel.radDetailBean.observe(this) {
            ratingBar(R.id.rb_attitude).rating = it.serviceAttitude.toFloat()
            ratingBar(R.id.rb_efficiency).rating = it.serviceEfficiency.toFloat()
            ratingBar(R.id.rb_quality).rating = it.serviceQuality.toFloat()
            requireView().findViewById<EditText>(R.id.et_rat_content).setText(it.leaveMsg)
        }
    }

    override fun initView() {
        if (detailBean.orderStatus == 2) {
            ratingBar(R.id.rb_attitude).setIsIndicator(true)
            ratingBar(R.id.rb_efficiency).setIsIndicator(true)
            ratingBar(R.id.rb_quality).setIsIndicator(true)
            requireView().findViewById<EditText>(R.id.et_rat_content).isEnabled = false
            viewModel.getRatDetail(detailBean.id)
        }
    }

    /**
     * Looks up in the fragment's root view, so it works only while that view exists.
     */
    private fun ratingBar(id: Int): RatingBar = requireView().findViewById(id)

    fun ratServer() {
        // toInt truncates, so 3.5 stars gives 3 and a half star gives 0.
        val attitude = ratingBar(R.id.rb_attitude).rating.toInt()
        val efficiency = ratingBar(R.id.rb_efficiency).rating.toInt()
        val quality = ratingBar(R.id.rb_quality).rating.toInt()
        // Every score needs at least one whole star; 0 on any bar stops the submit and shows a
        // hint.
        if (attitude == 0 || efficiency == 0 || quality == 0) {
            ToastUtil.showToast(getString(R.string.rat_score_tip), Toast.LENGTH_SHORT)
            return
        }
        // The trimmed message may be empty; only the scores are required.
        val content = requireView().findViewById<EditText>(R.id.et_rat_content).text.toString().trim()
        viewModel.ratServer(attitude, efficiency, quality, detailBean.id, content)
    }
}
