/*
 * Shows one order from the list as a detail screen. Its title and icon come from the service type,
 * and its tip and buttons from the order status. The order travels as a Serializable extra under
 * "detailBean" and is handed on to OrderDetailFragment for the body, and to RatActivity when the
 * commit button is pressed. Both this screen and RatActivity are started with request code
 * Constants.RAT, so the caller tells outcomes apart by result code: RESULT_OK after a rating,
 * Constants.DELETE_ORDER after a delete.
 */
package com.melrirex.superihoco.service.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.bean.response.OrderListBean
import com.melrirex.superihoco.service.constant.Constants
import com.melrirex.superihoco.service.fragment.OrderDetailFragment
import com.melrirex.superihoco.service.viewmodel.DeleteOrderViewModel

class OrderDetailActivity: BaseViewModelActivity<DeleteOrderViewModel>() {

    companion object {
        /**
         * Needs an Activity as context, since the cast throws for any other Context. The result
         * then comes back to that activity's onActivityResult.
         */
        fun actionStart(context: Context, detailBean: OrderListBean) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("detailBean", detailBean)
            (context as Activity).startActivityForResult(intent, Constants.RAT)
        }
    }

    override fun setVMClass() = DeleteOrderViewModel::class.java

    override fun getLayoutId(): Int {
        return R.layout.activity_server
    }

    override fun initView() {
        super.initView()
        // The cast is non-null, so starting this screen without the extra throws here.
        val detailBean = intent.getSerializableExtra("detailBean") as OrderListBean
        findViewById<TextView>(R.id.tv_install_tip).visibility = View.GONE

        // 0: install, 1: move, 2: fix
        when (detailBean.serviceType) {
            // Any other service type leaves the title and icon as the layout defines them.
            0 -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.install_server)
                findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_install_server)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.move_server)
                findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_move_server)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.fix_server)
                findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_fix_server)
            }
        }

        // 0: in service, 1: awaiting evaluation, 2: complete
        when (detailBean.orderStatus) {
            0 -> {
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.serving_tip)
                findViewById<TextView>(R.id.tv_commit).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.evaluation_tip)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_commit).text = getString(R.string.go_evaluation)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.server_finish_tip)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_commit).text = getString(R.string.watch_evaluation)
                // Delete is only wired for completed orders. stateObserver(true) is called first,
                // then a posted deleteOrderBean closes the screen with Constants.DELETE_ORDER,
                // which OrderListActivity forwards to its complete tab.
                stateObserver ( true )
                viewModel.deleteOrderBean.observe(this) {
                    setResult(Constants.DELETE_ORDER)
                    finish()
                }
                findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                    viewModel.deleteOrder(detailBean.id)
                }
            }
        }

        val addFragment = OrderDetailFragment()
        val bundle = Bundle()
        bundle.putSerializable("detailBean", detailBean)
        addFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fl_content, addFragment).commitAllowingStateLoss()

        // For status 0 the button is invisible, so this only opens the rating screen in status 1,
        // to rate, or status 2, to watch the rating.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            RatActivity.actionStart(this, detailBean)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A successful rating gives a status 1 screen the finished look without reloading. It
            // also passes RESULT_OK up so OrderListActivity updates its tabs.
            Constants.RAT -> {
                if (resultCode == Activity.RESULT_OK) {
                    findViewById<TextView>(R.id.tv_commit).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_tip).text = getString(R.string.server_finish_tip)
                    setResult(RESULT_OK)
                }
            }
        }
    }
}
