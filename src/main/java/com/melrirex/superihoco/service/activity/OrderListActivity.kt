/*
 * Shows orders in three pager tabs, one OrderListFragment per status, each with a custom tab view.
 * The fragments for the awaiting-evaluation and complete tabs are kept in fields. Results from the
 * detail screen arrive here under Constants.RAT and are forwarded to them by hand.
 */
package com.melrirex.superihoco.service.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.adapter.FragmentAdapter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.constant.Constants
import com.melrirex.superihoco.service.fragment.OrderListFragment

class OrderListActivity: BaseActivity() {
    /**
     * Page order is the add order in initView. It must match the types, since each type also
     * serves as the page position in the restored-fragment tag.
     */
    private var fragments = ArrayList<Fragment>()
    private lateinit var completeFragment: OrderListFragment
    private lateinit var waitRateFragment: OrderListFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_server_list
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        // 0: in service, 1: awaiting evaluation, 2: complete. A recreated screen keeps the tabs
        // that the system restored, as the pager shows those.
        fun tab(type: Int) = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_orderList}:$type")
            as OrderListFragment? ?: OrderListFragment(type)
        fragments.add(tab(OrderListFragment.SERVING))
        waitRateFragment = tab(OrderListFragment.EVALUATION)
        fragments.add(waitRateFragment)
        completeFragment = tab(OrderListFragment.COMPLETE)
        fragments.add(completeFragment)
        // Tabs are linked before the adapter is set, and the tab layout builds its tabs when the
        // adapter arrives. The custom views below must therefore be set after the adapter, or a
        // rebuild would drop them.
        findViewById<TabLayout>(R.id.tb_order).setupWithViewPager(findViewById(R.id.vp_orderList))
        findViewById<ViewPager>(R.id.vp_orderList).adapter = FragmentAdapter(supportFragmentManager, fragments)
        findViewById<TabLayout>(R.id.tb_order).getTabAt(0)?.customView = getTabView(getString(R.string.serving))
        findViewById<TabLayout>(R.id.tb_order).getTabAt(1)?.customView = getTabView(getString(R.string.wait_evaluation))
        findViewById<TabLayout>(R.id.tb_order).getTabAt(2)?.customView = getTabView(getString(R.string.complete))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun getTabView(tagText: String): View {
        val view: View = LayoutInflater.from(this).inflate(R.layout.layout_custom_tab, null)
        val tagName: TextView = view.findViewById(R.id.tv_tab_text)
        tagName.text = tagText
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constants.RAT -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // After a rating, the complete tab is marked with setIsInit(false), and
                        // the awaiting tab receives the result itself.
                        completeFragment.setIsInit(false)
                        waitRateFragment.onActivityResult(requestCode, resultCode, data)
                    }
                    // A deletion, only offered for completed orders, goes to the complete tab. Any
                    // other result code, such as leaving without acting, is ignored.
                    Constants.DELETE_ORDER -> {
                        completeFragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }
}
