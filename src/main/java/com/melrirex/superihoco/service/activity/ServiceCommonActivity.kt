/*
 * Hosts the service-order form fragment for one of three actions (install, move or fix) and adapts
 * the shared header's title, tip and icon to the chosen action. The start helper passes the action
 * as an int extra. initView resolves the fragment first, then wires the commit button to the
 * fragment's commitOrderInfo. onActivityResult reads region parts from any returned Intent, shows
 * them, and hands the region and the remaining street address to that same fragment.
 */
package com.melrirex.superihoco.service.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melrirex.base.base.BaseActivity
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.fragment.ServiceCommonFragment

/**
 * 安装、移机、修理单
 */
class ServiceCommonActivity : BaseActivity() {
    companion object {
        fun start(context: Context, action: Int) {
            val intent = Intent(context, ServiceCommonActivity::class.java)
            intent.putExtra("action", action)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_server
    private lateinit var serviceFragment: ServiceCommonFragment

    override fun initView() {
        super.initView()

        // A missing extra falls back to INSTALL.
        val action = intent.getIntExtra("action", ServiceCommonFragment.INSTALL)
        // Assigned here before the commit and result paths use it, since reading the lateinit
        // field earlier throws. A recreated screen keeps the form that the system restored.
        serviceFragment = supportFragmentManager.findFragmentById(R.id.fl_content) as ServiceCommonFragment?
            ?: ServiceCommonFragment(action).also {
                supportFragmentManager.beginTransaction().add(R.id.fl_content, it).commitAllowingStateLoss()
            }

        findViewById<TextView>(R.id.tv_tip).text = getString(R.string.fill_order_info)
        // Any other action value keeps the layout's default title, icon and install tip.
        when(action) {
            ServiceCommonFragment.INSTALL -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.install)
            }
            ServiceCommonFragment.MOVE -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.move)
                // Only INSTALL keeps the install tip and the layout's default icon.
                findViewById<TextView>(R.id.tv_install_tip).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_move_server)
            }
            ServiceCommonFragment.FIX -> {
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.fix)
                findViewById<TextView>(R.id.tv_install_tip).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_fix_server)
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            serviceFragment.commitOrderInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither requestCode nor resultCode is checked, so any non-null returned Intent
        // overwrites the location.
        if (data != null) {
            // A missing extra becomes the text "null", because toString on a null String? returns
            // it.
            val province = data.getStringExtra("province").toString()
            val city = data.getStringExtra("city").toString()
            val district = data.getStringExtra("district").toString()
            // Strips each region name out of the full address, e.g. "ProvCityDistrict 5 Road"
            // leaves " 5 Road".
            val address = data.getStringExtra("address").toString()
                .replace(province, "")
                .replace(city, "")
                .replace(district, "")
            findViewById<TextView>(R.id.tv_location).text = province + "/" + city + "/" + district
            // Reads back the just-set text, so the fragment gets "province/city/district" joined
            // with slashes.
            serviceFragment.setLocation(findViewById<TextView>(R.id.tv_location).text.toString(), address)
        }
    }
}
