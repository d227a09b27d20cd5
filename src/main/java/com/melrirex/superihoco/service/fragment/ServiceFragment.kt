/*
 * A menu fragment that only wires clicks in initView and keeps no state. Three entries open
 * ServiceCommonActivity through its start method and differ only in the ServiceCommonFragment
 * constant they pass; three start an activity with a plain intent; the hotline entry shows a
 * dialog.
 */
package com.melrirex.superihoco.service.fragment

import android.content.Intent
import android.widget.TextView
import com.melrirex.base.base.BaseFragment
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.activity.OnlineServiceActivity
import com.melrirex.superihoco.service.activity.OrderListActivity
import com.melrirex.superihoco.service.activity.ServiceCommonActivity
import com.melrirex.superihoco.service.activity.SuggestActivity
import com.melrirex.superihoco.service.widget.HotLineDialog

/**
 * The service hub (route /service/fragment_service, shown by ServerMainActivity): the three order
 * forms, my orders, suggestions, online chat and the hotline.
 */
class ServiceFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_service

    override fun initView() {
        // INSTALL, MOVE and FIX reach the same activity; the constant is the only difference
        // between these three taps.
        requireView().findViewById<TextView>(R.id.tv_install).setOnClickListener {
            ServiceCommonActivity.start(requireContext(), ServiceCommonFragment.INSTALL)
        }
        requireView().findViewById<TextView>(R.id.tv_move).setOnClickListener {
            ServiceCommonActivity.start(requireContext(), ServiceCommonFragment.MOVE)
        }
        requireView().findViewById<TextView>(R.id.tv_fix).setOnClickListener {
            ServiceCommonActivity.start(requireContext(), ServiceCommonFragment.FIX)
        }
        requireView().findViewById<TextView>(R.id.tv_my_order).setOnClickListener {
            // activity is non-null here, since the listener can fire only while the view is
            // attached.
            startActivity(Intent(activity, OrderListActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_suggest).setOnClickListener {
            startActivity(Intent(activity, SuggestActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_online_service).setOnClickListener {
            startActivity(Intent(activity, OnlineServiceActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_hot_line).setOnClickListener {
            // Each tap builds a new dialog with the fragment's context.
            HotLineDialog(requireContext()).show()
        }
    }
}
