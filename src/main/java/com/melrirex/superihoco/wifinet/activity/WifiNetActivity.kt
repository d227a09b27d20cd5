/*
 * Hosts a fragment-driven Wi-Fi setup flow: initView copies setup extras from the launching intent
 * into a bundle and opens StartFragment with it. Fragments then call back here to push or pop
 * screens, set the shared title and tip, check the MIUI WLAN permission, or open EditNameActivity.
 * The back arrow and the system back both go through backTo, and WIFI_RULES and FAIL_TIMES outlast
 * any one activity instance.
 */
package com.melrirex.superihoco.wifinet.activity

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.utils.MiuiUtils
import com.melrirex.base.utils.OSUtils
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.fragment.StartFragment

class WifiNetActivity : BaseActivity() {
    private val manager: androidx.fragment.app.FragmentManager = supportFragmentManager
    private var h5Path:String=""
    private var typeName:String=""
    companion object {
        /**
         * Shared across instances: initView replaces it only with a non-empty extra, so one
         * launch's value persists into later launches that send none.
         */
        var WIFI_RULES = "OGAWATECH-WIFI"
        var FAIL_TIMES = 0
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_net_connect
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { backTo() }
        val requestWifiRules = intent.getStringExtra("wifiRules")
        val bundle = Bundle()
        bundle.putString("imageSrc", intent.getStringExtra("imageSrc"))
        bundle.putString("netTips", intent.getStringExtra("netTips"))
        bundle.putString("netImg", intent.getStringExtra("netImg"))
        bundle.putString("typeCode", intent.getStringExtra("typeCode"))
        bundle.putString("imageSrc", intent.getStringExtra("imageSrc"))
        bundle.putString("netMethod", intent.getStringExtra("netMethod"))
        // A missing extra gives null, and null.toString() is the text "null", which
        // jumpToEditNameActivity then forwards.
        h5Path = intent.getStringExtra("h5Path").toString()
        typeName= intent.getStringExtra("typeName").toString()
        if (requestWifiRules != null && requestWifiRules.isNotEmpty()) {
            WIFI_RULES = requestWifiRules
        }
        // Lifecycle-bound; any post on this key closes the whole flow.
        LiveEventBus.get("get_user_device", String::class.java).observe(this) {
            this.finish()
        }
        startToFragment(StartFragment(), bundle)
    }
    fun setTitleAndTip(title: String, tip: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_tip).text = tip
    }

    /**
     * Entries are named by fragment class so popBackStack can return to StartFragment by name;
     * arguments are set before commit so the fragment has them when it is created.
     */
    fun startToFragment(fragment: BaseFragment, bundle: Bundle? = null) {
        val beginTransaction = manager.beginTransaction()
        beginTransaction.replace(R.id.fl_content, fragment)
        beginTransaction.addToBackStack(fragment.javaClass.name)
        if (bundle != null) {
            fragment.arguments = bundle
        }
        beginTransaction.commitAllowingStateLoss()
    }

    /**
     * With flags 0 the named entry stays and only entries above it are popped; with no name, just
     * the top entry goes.
     */
    fun popBackStack(name: String? = null, flags: Int = 0) {
        if (name != null) {
            manager.popBackStack(name, flags)
        } else {
            manager.popBackStack()

        }
    }

    private fun backTo() {
        // StartFragment sits on the back stack too, so a count of 1 means only it is left; popping
        // it would empty the container, so the activity finishes instead.
        if (manager.backStackEntryCount > 1) {
            popBackStack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        backTo()
    }

    fun getMIUIPermission() {
        val millis = System.currentTimeMillis()
        val wifiManager =
            applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        val disconnect = wifiManager.disconnect()
        // On MIUI a slow or refused disconnect means the WLAN permission has not been granted
        if (OSUtils.isMiui()) {
            // Example: a disconnect taking 350 ms, or returning false, shows the dialog; cancel
            // closes the flow, confirm opens the permission editor.
            if (System.currentTimeMillis() - millis > 200 || !disconnect) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.set_wlan_authority_title))
                    .setMessage(getString(R.string.set_wlan_authority_message))
                    .setNegativeButton(R.string.cancel) { it, _ ->
                        it.dismiss()
                        finish()
                    }
                    .setPositiveButton(R.string.confirm) { it, _ ->
                        MiuiUtils.jumpToPermissionsEditorActivity(this)
                        it.dismiss()
                    }.show()
            }

        }
    }

    fun jumpToEditNameActivity() {
        val intent = Intent(this, EditNameActivity::class.java)
        intent.putExtra("h5Path",h5Path)
        intent.putExtra("typeName",typeName)
        startActivity(intent)
    }

    fun getNetTip():String {
        return intent.getStringExtra("netTips").toString()
    }
}
