/*
 * Manual-connection screen: it prepends the netTips argument to the layout's tip text and returns
 * to StartFragment when next is tapped. Like its sibling screens, it resets the host's title and
 * tip on every resume, and it assumes WifiNetActivity as host.
 */
package com.melrirex.superihoco.wifinet.fragment

import android.widget.ImageView
import android.widget.TextView

import com.melrirex.base.base.BaseFragment
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity

class HandConnectFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_hand_connect
    }

    override fun initView() {
        val appendBefore = arguments?.getString("netTips", "")
        // With no arguments at all, appendBefore is null and the concatenation prefixes the text
        // "null".
        requireView().findViewById<TextView>(R.id.tv_net_tip).text = appendBefore+requireView().findViewById<TextView>(R.id.tv_net_tip).text
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.hand_connect_text), getString(R.string.do_after_control))
    }
}
