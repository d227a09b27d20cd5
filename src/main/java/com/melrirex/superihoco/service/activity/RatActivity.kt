/*
 * Shows the rating screen for one order, reusing the detail layout with a comment icon. Status 1
 * shows a visible commit button for submitting a rating, and status 2 shows the rating read-only.
 * The body is RatFragment, which receives the same order through its arguments.
 */
package com.melrirex.superihoco.service.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melrirex.base.base.BaseActivity
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.bean.response.OrderListBean
import com.melrirex.superihoco.service.constant.Constants
import com.melrirex.superihoco.service.fragment.RatFragment

class RatActivity: BaseActivity() {

    companion object {
        /**
         * Started with Constants.RAT like the detail screen, so its result lands in the caller's
         * RAT branch. The context has to be an Activity, or the cast throws.
         */
        fun actionStart(context: Context, detailBean: OrderListBean) {
            val intent = Intent(context, RatActivity::class.java)
            intent.putExtra("detailBean", detailBean)
            (context as Activity).startActivityForResult(intent, Constants.RAT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_server
    }

    override fun initView() {
        super.initView()
        // Throws if the extra is missing, as the cast is non-null.
        val detailBean = intent.getSerializableExtra("detailBean") as OrderListBean
        findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_comment)
        findViewById<TextView>(R.id.tv_install_tip).visibility = View.GONE
        // 1: awaiting evaluation, 2: complete
        when (detailBean.orderStatus) {
            // Other statuses keep the layout's own title, tip and buttons.
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.rat)
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.evaluation_tip)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.watch_evaluation)
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.my_rat)
                findViewById<TextView>(R.id.tv_commit).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
            }
        }

        val addFragment = RatFragment()
        val bundle = Bundle()
        bundle.putSerializable("detailBean", detailBean)
        addFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fl_content, addFragment).commitAllowingStateLoss()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Submitting is left to the fragment's ratServer, and the button is only visible for
        // status 1.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            addFragment.ratServer()
        }
    }

}
