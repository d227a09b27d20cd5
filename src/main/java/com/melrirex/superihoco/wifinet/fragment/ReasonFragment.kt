/*
 * Reason screen: tapping next pops back to StartFragment, keeping it, and each resume rewrites the
 * host WifiNetActivity's shared title and tip, so returning here restores this screen's header.
 */
package com.melrirex.superihoco.wifinet.fragment

import android.widget.ImageView

import com.melrirex.base.base.BaseFragment
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity

class ReasonFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_reason
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.watch_reason_t), getString(R.string.do_after_watch))
    }
}
