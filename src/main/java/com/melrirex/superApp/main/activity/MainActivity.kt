/*
 * Hosts the app's main tabbed screen: it builds a fragment list, binds it to the view pager and
 * tab bar, and logs a page event when a tab is selected. It also sets up BLE and keeps one
 * connectivity and Bluetooth broadcast receiver registered from the first onStart until onDestroy.
 * checkUpdate asks the view model for update info and, when an upgrade is flagged, shows an
 * UpdateDialog whose button either opens the Huawei market or starts a download. This activity is
 * the DownloadListener that feeds progress back into that dialog and installs the finished file.
 * The back key needs two presses within two seconds to close the screen.
 */
package com.melrirex.superApp.main.activity

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.adapter.FragmentAdapter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.DownloadListener
import com.melrirex.base.utils.DownloadUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.fragment.HomeFragment
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.receiver.MyBleDisConnectBroadcastReceiver
import com.melrirex.supper.basecommon.util.getAgreePrivacyPolicy
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.supper.basecommon.widget.UpdateDialog
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.util.Calendar
import java.util.Locale

class MainActivity : BaseViewModelActivity<CommonViewModel>(), DownloadListener {
    /**
     * Order matches tab positions, and the size (4 or 3) tells the tab listener which layout was
     * built.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Only assigned inside the update observer; the download callbacks use it, and a download can
     * only start from this dialog's button, so it is set by then.
     */
    private lateinit var updateDialog: UpdateDialog
    var backTime: Long = 0

    private var updateUrl: String = ""

    private var isInstall = false

    private var bleDisConnectBroadcastReceiver: MyBleDisConnectBroadcastReceiver? = null

    companion object {
        private const val FLAG_HOME_KEY_DISPATCHED = Int.MIN_VALUE
    }

    override fun setVMClass(): Class<CommonViewModel> {
        return CommonViewModel::class.java
    }

    override fun getLayoutId(): Int {
        // Passing the same value as flags and mask sets only that bit and leaves the other window
        // flags unchanged.
        window.setFlags(FLAG_HOME_KEY_DISPATCHED, FLAG_HOME_KEY_DISPATCHED)
        return R.layout.activity_main
    }

    override fun initView() {
        super.initView()
        if(getAgreePrivacyPolicy()) {
            initUM()
        }

        StatusBarUtil.setLightMode(this)

        val mCalendar = Calendar.getInstance()
        val year = mCalendar[Calendar.YEAR]
        val month = mCalendar[Calendar.MONTH] + 1
        val day = mCalendar[Calendar.DAY_OF_MONTH]
        val hour  = mCalendar[Calendar.HOUR_OF_DAY]  // 小时
        val mins = mCalendar[Calendar.MINUTE]         // 分钟
        val seconds = mCalendar[Calendar.SECOND]      // 秒

        // On or before the cutoff day written here, four tabs are built with scenes in third
        // place; after it, scenes is dropped and the user tab moves to position 2.
        if(year < 2022 ||
            (year == 2022 && (month < 9 || (month == 9 && day <= 29)))) {    //版本校验
            fragments.add(HomeFragment())
            fragments.add(ARouter.getInstance().build("/info/fragment_info").navigation() as Fragment)
            fragments.add(ARouter.getInstance().build("/scenes/fragment/main").navigation() as Fragment)
            fragments.add(ARouter.getInstance().build("/user/fragment_user").navigation() as Fragment)

            // Tabs are created from the pager's adapter, so getTabAt is only filled in after the
            // adapter is assigned on the next line; hence the null-safe calls below.
            tab_layout?.setupWithViewPager(vp_main)

            vp_main.adapter = FragmentAdapter(supportFragmentManager, fragments)

            tab_layout.getTabAt(0)?.setIcon(R.drawable.selector_tab_home)?.setText(getString(R.string.main_tab_aojia))
            tab_layout.getTabAt(1)?.setIcon(R.drawable.selector_tab_imf)?.setText(getString(R.string.main_tab_zixun))
            tab_layout.getTabAt(2)?.setIcon(R.drawable.selector_tab_scenes)?.setText(getString(R.string.main_tab_scenes))
            tab_layout.getTabAt(3)?.setIcon(R.drawable.selector_tab_user)?.setText(getString(R.string.main_tab_user))
        } else {
            fragments.add(HomeFragment())
            fragments.add(ARouter.getInstance().build("/info/fragment_info").navigation() as Fragment)
            fragments.add(ARouter.getInstance().build("/user/fragment_user").navigation() as Fragment)

            tab_layout?.setupWithViewPager(vp_main)

            vp_main.adapter = FragmentAdapter(supportFragmentManager, fragments)

            tab_layout.getTabAt(0)?.setIcon(R.drawable.selector_tab_home)?.setText(getString(R.string.main_tab_aojia))
            tab_layout.getTabAt(1)?.setIcon(R.drawable.selector_tab_imf)?.setText(getString(R.string.main_tab_zixun))
            tab_layout.getTabAt(2)?.setIcon(R.drawable.selector_tab_user)?.setText(getString(R.string.main_tab_user))
        }

        // Maps a tab position to a page name for savePageVent; position 2 depends on which layout
        // was chosen above.
        tab_layout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        savePageVent("HomeFragment")
                    }
                    1 -> {
                        savePageVent("InfoFragment")
                    }
                    2 -> {
                        // The third tab is scenes only in the four-tab layout, else the user tab.
                        savePageVent(if (fragments.size == 4) "SecenesMainFragment" else "UserFragment")
                    }
                    3 -> {
                        savePageVent("UserFragment")
                    }
                    4 -> {
                        savePageVent("UserFragment")
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // A log_out event sends the pager back to the first (home) tab.
        LiveEventBus.get("log_out", String::class.java).observe(this) {
            vp_main.currentItem = 0

        }

        //初始化BLE
        BleManager.getInstance().init(application)
        // Reconnects once after 5000 ms, splits writes into 20-byte packets, and uses 10000 ms
        // connect and 5000 ms operation timeouts.
        BleManager.getInstance()
            .enableLog(true)
            .setReConnectCount(1, 5000)
            .setSplitWriteNum(20)
            .setConnectOverTime(10000)
            .setOperateTimeout(5000)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but receiveBleStatus registers only on the first call.
        receiveBleStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registration happened, then drops every BLE connection so none
        // outlive the screen.
        bleDisConnectBroadcastReceiver?.let { unregisterReceiver(it) }
        BleManager.getInstance().disconnectAllDevice()
        Log.e("杀死", "MainActivity-onDestroy: ")
    }

    fun setTabVisible(show: Boolean) {
        tab_layout.visibility = if (show) View.VISIBLE else View.GONE
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // backTime starts at 0, so the first press gives a huge interval and only shows the
            // toast; a second press 1500 ms later is under 2000 and finishes. A press at 2500 ms
            // shows the toast again and restarts the window.
            val interval = System.currentTimeMillis() - backTime
            backTime = System.currentTimeMillis()
            if (interval < 2000) {   //双击返回退出应用
                finish()
            } else {
                ToastUtils.showShort(getString(R.string.ret_back_app))
            }
            // Returning true consumes the back key, so the default back handling never runs.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * 判断是否为华为机型，包括荣耀机型
     */
    fun isHuawei(): Boolean {
        // Lower-cases the brand so "HUAWEI" or "Honor" also match.
        return Build.BRAND != null && (Build.BRAND.lowercase(Locale.getDefault()) == "huawei" || Build.BRAND.lowercase(
            Locale.getDefault()
        ) == "honor")
    }

    fun go2AppMarket(): Boolean {
        val appId = "com.melrirex.superapp"
        val uri = Uri.parse("market://details?id=$appId")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Lists every installed app that can open the market URI; Huawei's market is launched
        // explicitly by component so no chooser appears.
        val marketList = packageManager.queryIntentActivities(goToMarket, 0)
        if (marketList.size > 0) {
            for (marketInfo in marketList) {
                val packageName = marketInfo.activityInfo.packageName
                if (packageName.lowercase(Locale.getDefault()) == "com.huawei.appmarket") {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.component = ComponentName(packageName, marketInfo.activityInfo.name)
                    startActivity(intent)
                    return true
                }
            }
        }
        // False when no market or no Huawei market is found, which sends the caller to the direct
        // download.
        return false

    }


    fun checkUpdate() {
        // The update observer is registered before the request is sent below.
        stateObserver(true, false, { finish() }, false)
        getViewModel().updateBean.observe(this, Observer {
            if(it.isupgrade == 1) {  //是否有升级
                updateDialog = UpdateDialog(this)
                updateDialog.setOnUpdateClickListener {
                    // The Huawei market is tried first; if it cannot be opened, the APK is
                    // downloaded instead, and with an empty URL the click does nothing.
                    if (isHuawei() && go2AppMarket()) {
                        updateDialog.dismiss()
                    } else {
                        if (updateUrl.isNotEmpty()) {
                            DownloadUtil.downloadFile(updateUrl, this@MainActivity)
                            updateDialog.showDownloadView()
                        }
                    }
                }
                updateDialog.setOnCancelClickListener {
                    updateDialog.dismiss()
                }
                // Stored before show, so the click listener above reads the URL of this response.
                updateUrl = it.url
                updateDialog.setUpdateContent(it.notice)
                updateDialog.showCancelBtn(it.isforce)  //强制升级需要将取消按钮隐藏掉
                updateDialog.show()
            }
        })

        // Sends device ID, app version code, SDK level and a fixed locale.
        val bean = UpdateRequestBean(
            AppUtil.getAndroidID(this),
            AppUtil.getVersionCode(this).toString(),
            Build.VERSION.SDK_INT.toString(),
            "zh_CN"
        )

        // Without a network no request is made, so no dialog appears; only a toast.
        if (isNetworkAvailable(this)) {
            getViewModel().checkUpdate(bean)
        } else {
            ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
        }
    }

    override fun onProgress(current: Long, total: Long) {
        runOnUiThread {
            // Float division avoids Long truncation: 512 of 2048 gives 0.25 × 100 = 25, whereas
            // Long division would give 0 until the end.
            val progress = (current / (total * 1.0f) * 100).toInt()
            updateDialog.setProgress(progress)
        }
    }

    override fun onDownloadStart() {

    }

    override fun onFinish(path: String) {
        runOnUiThread {
            // The dialog is closed before the install prompt; on grant isInstall is set, on denial
            // a cancel toast is shown.
            updateDialog.dismiss()
            val file = File(path)
            AndPermission.with(this).install()
                .file(file)
                .onGranted {
                    isInstall = true
                }
                .onDenied {
                    ToastUtil.showToast(getString(com.melrirex.supper.basecommon.R.string.cancel_install), Toast.LENGTH_SHORT)

                }
                .start()
        }

    }

    override fun onError(err: String) {
        runOnUiThread {
            ToastUtil.showToast(err, Toast.LENGTH_SHORT)
        }
    }

    // 检查蓝牙 WIFI 连接状态
    private fun receiveBleStatus() {
        // The null check keeps one registration alive across repeated onStart calls until
        // onDestroy unregisters it.
        if (bleDisConnectBroadcastReceiver == null) {
            bleDisConnectBroadcastReceiver = MyBleDisConnectBroadcastReceiver()
            val intentFilter = IntentFilter()
            intentFilter.apply {
                addAction("android.net.conn.CONNECTIVITY_CHANGE") // WiFi 连接
                addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED") // 蓝牙连接
                addAction("android.bluetooth.adapter.action.STATE_CHANGED") // 蓝牙状态切换
                addAction(BluetoothDevice.ACTION_ACL_CONNECTED) // 蓝牙设备连接
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED) // 蓝牙设备断开连接
                addAction("android.bluetooth.BluetoothAdapter.STATE_OFF") // 蓝牙关闭
                addAction("android.bluetooth.BluetoothAdapter.STATE_ON") // 蓝牙打开
            }
            // On API 26 and above the receiver is registered with the exported flag; older
            // versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(
                    bleDisConnectBroadcastReceiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                registerReceiver(bleDisConnectBroadcastReceiver, intentFilter)
            }
        }
    }
}
