/*
 * Runs a three-step setup of a device's network, showing each step with a spinning icon. First the
 * phone joins the device's open hotspot named WIFI_RULES. Then it opens a socket to the device at
 * DEVICE_AP_IP:DEVICE_AP_PORT, sends the router's SSID and password, and waits for a serial reply.
 * Finally it rejoins the router and asks the view model for the serial. Wi-Fi and socket callbacks
 * post codes to mHandler, which moves the icons on through onStepSuccess and onStepFail. The flags
 * isConnectingApWifi, isApSuccess and isConnectingWifi tell the shared Wi-Fi listener which phase
 * an event belongs to, and init() must run before onResume starts the flow.
 */
package com.melrirex.superihoco.wifinet.fragment

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import com.easepal.softaplib.BioClient
import com.easepal.softaplib.IConnectListener
import com.easepal.softaplib.wifi.OnWifiConnectListener
import com.easepal.softaplib.wifi.WiFiManager
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.HexUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity.Companion.WIFI_RULES
import com.melrirex.superihoco.wifinet.viewmodel.GetSnViewModel

class NetConnectFragment2 : BaseViewModelFragment<GetSnViewModel>(), View.OnClickListener {
    companion object {
        /**
         * The codes of what mHandler handles; each code picks one branch, and the steps it touches
         * are iv_state_1 for the hotspot, iv_state_2 for the socket and iv_state_3 for the router
         * and serial.
         */
        const val GET_SN_TIMEOUT = 4
        const val GET_SN_SUCCESS = 7
        const val AP_WIFI_CONNECT_SUCCESS = 5
        const val AP_WIFI_CONNECT_FAIL = 1
        const val CONNECT_SOCKET_FAIL = 2
        const val USEFUL_WIFI_CONNECT_FAIL = 3
        const val GET_MAC_SUCCESS = 6
        /**
         * The fixed address the device listens on while the phone is on its hotspot.
         */
        const val DEVICE_AP_IP = "10.10.100.1"
        const val DEVICE_AP_PORT = 5000
        /**
         * The socket deadline is armed after a successful connect; the hotspot deadline is armed
         * in onResume when a hotspot join is requested.
         */
        const val CONNECT_SOCKET_TIMEOUT_TIME = 30 * 1000L
        const val SN_TIMEOUT_TIME = 60 * 1000L
        const val AP_WIFI_CONNECT_TIME_OUT = 40 * 1000L
    }

    /**
     * Set only by onStepFail; it picks the title onResume shows and whether iv_result retries or
     * goes forward.
     */
    private var isConnectNetFail: Boolean = false
    private var isConnectingSocket = false
    private var isConnectingWifi = false
    private var isConnectingApWifi = false
    /**
     * Set in init() and cleared by the first onResume, so the hotspot join starts once per
     * instance even though onResume runs on every resume.
     */
    private var init = false
    /**
     * Retry budgets: the socket one is reset to 10 by each connectSocket; the Wi-Fi one starts at
     * 50 for hotspot retries and is reset to 30 by connectRouter.
     */
    private var socketRetryCount = 10
    private var wifiRetryCount = 50
    private var scanResult: ScanResult? = null
    private var psw: String? = null
    private var bioClient: BioClient? = null
    /**
     * Null until the first 34-character reply arrives; once set, later replies never replace it.
     */
    private var deviceSn: String? = null
    private var deviceMac: String? = null
    private var getSnFail = false
    /**
     * One rotating animation shared by all step icons; it is moved from icon to icon as steps
     * finish.
     */
    private lateinit var animation: Animation
    /**
     * Becomes true once the phone is on the hotspot; it guards phase 1 against repeat events and
     * opens phase 2.
     */
    private var isApSuccess = false
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                AP_WIFI_CONNECT_FAIL -> {
                    // Drops any other queued hotspot timeout, so step 1 is marked failed once.
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    findViewById<ImageView>(R.id.iv_state_1)?.let {
                        onStepFail(it)
                    }
                }
                AP_WIFI_CONNECT_SUCCESS -> {
                    // Cancels the 40 s timeout armed in onResume, which would otherwise later mark
                    // this finished step as failed.
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    findViewById<ImageView>(R.id.iv_state_1)?.let {
                        onStepSuccess(it)
                    }
                }
                CONNECT_SOCKET_FAIL -> {
                    findViewById<ImageView>(R.id.iv_state_2)?.let {
                        // Appends a line to the debug log in tv_test before step 2 is marked
                        // failed.
                        findViewById<TextView>(R.id.tv_test).text =
                            findViewById<TextView>(R.id.tv_test).text.toString() + "\n连接socker失败"
                        onStepFail(it)
                    }
                }
                GET_MAC_SUCCESS -> {
                    findViewById<ImageView>(R.id.iv_state_2)?.let {
                        onStepSuccess(it)
                    }
                }
                GET_SN_SUCCESS -> {
                    findViewById<ImageView>(R.id.iv_state_3)?.let {
                        onStepSuccess(it)
                    }
                }
                USEFUL_WIFI_CONNECT_FAIL -> {
                    findViewById<ImageView>(R.id.iv_state_3)?.let {
                        onStepFail(it)
                    }
                }
                GET_SN_TIMEOUT -> {
                    findViewById<ImageView>(R.id.iv_state_3)?.let {
                        onStepFail(it)
                    }
                    getSnFail = true
                }
            }
        }
    }

    // Looks up a view in this fragment's layout
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    override fun getLayoutId(): Int = R.layout.fragment_connect

    /**
     * Registers the Wi-Fi receivers and listener before onResume asks for a connection. The
     * router's ScanResult and password come from the arguments; with no arguments both stay null.
     */
    override fun init() {
        super.init()
        WiFiManager.getInstance(activity)
            .registerBroadcastReceivers(activity)
        initWifiConnectListener()
        init = true
        if (arguments != null) {
            scanResult = requireArguments().getParcelable("scanResult")
            psw = requireArguments().getString("psw")
        }
        initAnimation()

    }

    /**
     * iv_result stays disabled until step 3 succeeds or a step fails. A long press on iv_pic
     * toggles the hidden debug log, and a long press on the log hides it.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_result).isEnabled = false
        findViewById<ImageView>(R.id.iv_result).setOnClickListener(this@NetConnectFragment2::onClick)
        findViewById<TextView>(R.id.tv_watch_reason_1).setOnClickListener(this@NetConnectFragment2::onClick)
        findViewById<TextView>(R.id.tv_watch_reason_2).setOnClickListener(this@NetConnectFragment2::onClick)
        findViewById<TextView>(R.id.tv_watch_reason_3).setOnClickListener(this@NetConnectFragment2::onClick)
        findViewById<TextView>(R.id.tv_hand_connect).setOnClickListener(this@NetConnectFragment2::onClick)
        findViewById<ImageView>(R.id.iv_result).keepScreenOn = true
        findViewById<ImageView>(R.id.iv_pic).setOnLongClickListener {
            if (findViewById<ScrollView>(R.id.sv_debug).visibility == View.VISIBLE) {
                findViewById<ScrollView>(R.id.sv_debug).visibility = View.GONE
            } else {
                findViewById<ScrollView>(R.id.sv_debug).visibility = View.VISIBLE

            }
            true
        }
        findViewById<TextView>(R.id.tv_test).setOnLongClickListener {
            findViewById<ScrollView>(R.id.sv_debug).visibility = View.GONE
            true
        }
    }

    @SuppressLint("WifiManagerLeak")
    private fun initAnimation() {
        animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate)
        // Infinite repeat keeps an icon spinning until its step ends and the animation is
        // cancelled.
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
    }

    private fun initWifiConnectListener() {
        WiFiManager.getInstance(
            activity
        ).setOnWifiConnectListener(object : OnWifiConnectListener {
            override fun onWiFiPreConnect(isFinished: Boolean) {
            }

            // The SSID may come quoted, so quotes are stripped before comparing, for example
            // "\"Home\"" becomes Home; reports containing unknown ssid are ignored.
            override fun onWiFiConnectSuccess(s: String?) {
                Log.e("NetConnectFragment", "SSID==$s")
                s?.let {
                    if (it.contains("unknown ssid"))
                        return
                    val ssid = it.replace("\"".toRegex(), "")
                    // Phase 1, while a hotspot join is pending: matching WIFI_RULES marks success
                    // and reports it after 6000 ms. Any other network re-requests the hotspot and
                    // spends one retry; when the budget reaches 0, step 1 fails.
                    if (!isApSuccess && isConnectingApWifi) {

                        findViewById<TextView>(R.id.tv_test).text =
                            findViewById<TextView>(R.id.tv_test).text.toString() + "\n连接设备热点成功"
                        if (ssid==WIFI_RULES){
                            isApSuccess=true
                            mHandler.postDelayed({ mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS) }, 6000)
                        }else{
                            if (wifiRetryCount > 0) {
                                wifiRetryCount--
                                Log.e("NetConnectFragment", "WIFI_RULES wifiRetryCount==$wifiRetryCount")
                                WiFiManager.getInstance(activity)
                                    .connectOpenNetwork(WIFI_RULES)
                            } else {
                                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                            }
                        }
                    }
                    // Phase 2 starts after connectRouter. In the same call that sets isApSuccess,
                    // isConnectingWifi is still false, so one event never runs both phases.
                    if (isApSuccess && isConnectingWifi) {
                        // When the router's SSID is reached, the phase ends. 1 s later the view
                        // model is asked for the serial, deviceSn is stored under "sn" and step 3
                        // is marked done.
                        if (scanResult != null && ssid == scanResult!!.SSID) {
                            isConnectingWifi = false
                            mHandler.postDelayed({
                              viewModel.getSn(deviceMac)
                              findViewById<TextView>(R.id.tv_test).text =
                                  findViewById<TextView>(R.id.tv_test).text.toString() + "\n连接可用热点成功"
                              SpUtil.set("sn", deviceSn!!)
                              mHandler.sendEmptyMessage(GET_SN_SUCCESS)
                          }, 1000)
                        } else {
                            // On any other SSID the router join is retried; with the budget of 30
                            // set by connectRouter, the 31st mismatch fails step 3.
                            if (wifiRetryCount > 0) {
                                wifiRetryCount--
                                WiFiManager.getInstance(activity)
                                    .connectAp(scanResult, psw)
                            } else {
                                isConnectingWifi = false
                                mHandler.sendEmptyMessage(USEFUL_WIFI_CONNECT_FAIL)
                            }
                        }
                    }
                }
            }

            // Only failures for the hotspot SSID are reported here, whatever phase is running;
            // failures for other networks are ignored by this callback.
            override fun onWiFiConnectFailure(s: String?) {
                val ssid = s?.replace("\"".toRegex(), "")
                if (ssid==WIFI_RULES){
                    mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                }
            }
        })
    }


    /**
     * Restores the title for the current state each time the screen returns; after a failure the
     * spinner is also cancelled.
     */
    override fun onResume() {
        super.onResume()
        if (!isConnectNetFail) {
            (activity as WifiNetActivity).setTitleAndTip(
                getString(R.string.net_connecting),
                getString(R.string.open_life)
            )
        } else {
            (activity as WifiNetActivity).setTitleAndTip(
                getString(R.string.net_fail),
                getString(R.string.net_fail_tip)
            )
            animation.cancel()
        }
        // First resume only: step 1 starts spinning, and if the phone is already on the hotspot it
        // succeeds at once.
        if (init) {
            init = false
            if (findViewById<ImageView>(R.id.iv_state_1).animation == null) {
                findViewById<ImageView>(R.id.iv_state_1).animation = animation
            }
            findViewById<ImageView>(R.id.iv_state_1).animation.start()
            val ssid = WiFiManager.getInstance(activity).connectionInfo.ssid.replace("\"".toRegex(), "")
            if (WIFI_RULES==ssid) {
                isApSuccess = true
                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS)
            } else {
                // Otherwise a hotspot join is requested and a 40 s failure is queued; the step 1
                // branches in mHandler remove it.
                WiFiManager.getInstance(activity)
                    .connectOpenNetwork(WIFI_RULES)
                mHandler.sendEmptyMessageDelayed(AP_WIFI_CONNECT_FAIL, AP_WIFI_CONNECT_TIME_OUT)
                isConnectingApWifi = true
            }
        }
    }

    /**
     * Stops the finished icon's spinner and shows its success text and image, then moves the
     * shared animation to the next icon. The animation is detached before it is reattached, so
     * only one icon holds it at a time. Step 1 schedules connectSocket 5 s later; step 2 schedules
     * nothing, since parseMessage drives the next phase. Step 3 enables iv_result, which then goes
     * forward because isConnectNetFail is still false.
     */
    private fun onStepSuccess(ivState: ImageView) {
        when (ivState.id) {
            R.id.iv_state_1 -> {
                if (findViewById<ImageView>(R.id.iv_state_1).animation != null) {
                    findViewById<ImageView>(R.id.iv_state_1).animation.cancel()
                    findViewById<ImageView>(R.id.iv_state_1).animation = null
                }
                findViewById<TextView>(R.id.tv_progress_1).text =
                    getString(R.string.progress_1_success)
                findViewById<ImageView>(R.id.iv_state_1).setImageResource(R.drawable.img_wifi_success)
                findViewById<Group>(R.id.group_progress_2).visibility = View.VISIBLE
                if (findViewById<ImageView>(R.id.iv_state_2).animation == null) {
                    findViewById<ImageView>(R.id.iv_state_2).animation = animation
                }
                findViewById<ImageView>(R.id.iv_state_2).animation.start()
                mHandler.postDelayed({ connectSocket() }, 5000)
            }
            R.id.iv_state_2 -> {
                if (findViewById<ImageView>(R.id.iv_state_2).animation != null) {
                    findViewById<ImageView>(R.id.iv_state_2).animation.cancel()
                    findViewById<ImageView>(R.id.iv_state_2).animation = null
                }
                findViewById<TextView>(R.id.tv_progress_2).text =
                    getString(R.string.progress_2_success)
                findViewById<ImageView>(R.id.iv_state_2).setImageResource(R.drawable.img_wifi_success)
                findViewById<Group>(R.id.group_progress_3).visibility = View.VISIBLE
                if (findViewById<ImageView>(R.id.iv_state_3).animation == null) {
                    findViewById<ImageView>(R.id.iv_state_3).animation = animation
                }
                findViewById<ImageView>(R.id.iv_state_3).animation.start()
            }
            R.id.iv_state_3 -> {
                findViewById<ImageView>(R.id.iv_result).isEnabled = true
                if (findViewById<ImageView>(R.id.iv_state_3).animation != null) {
                    findViewById<ImageView>(R.id.iv_state_3).animation.cancel()
                    findViewById<ImageView>(R.id.iv_state_3).animation = null
                }
                findViewById<TextView>(R.id.tv_progress_3).text =
                    getString(R.string.progress_3_success)
                findViewById<ImageView>(R.id.iv_state_3).setImageResource(R.drawable.img_wifi_success)
            }
        }

        // Scrolls to the bottom so the newest step is in view.
        findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Any failed step sets the failure title and isConnectNetFail and turns iv_result into a retry
     * button. FAIL_TIMES is read through the activity class, not an instance, and counts up to 3;
     * each failure after that also shows the manual-connect link.
     */
    private fun onStepFail(ivState: ImageView) {
        (activity as WifiNetActivity).setTitleAndTip(
            getString(R.string.net_fail),
            getString(R.string.net_fail_tip)
        )
        isConnectNetFail = true
        if (WifiNetActivity.FAIL_TIMES < 3) {
            WifiNetActivity.FAIL_TIMES++
        } else {
            findViewById<TextView>(R.id.tv_hand_connect).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.img_retry)
        findViewById<ImageView>(R.id.iv_result).isEnabled = true
        // Only the failed step's icon is changed; the reason link it shows opens ReasonFragment.
        when (ivState.id) {
            R.id.iv_state_1 -> {
                if (findViewById<ImageView>(R.id.iv_state_1).animation != null) {
                    findViewById<ImageView>(R.id.iv_state_1).animation.cancel()
                    findViewById<ImageView>(R.id.iv_state_1).animation = null
                }
                findViewById<ImageView>(R.id.iv_state_1).setImageResource(R.drawable.img_wifi_failed)
                findViewById<TextView>(R.id.tv_watch_reason_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_progress_1).text =
                    getString(R.string.progress_1_fail)
            }
            R.id.iv_state_2 -> {
                if (findViewById<ImageView>(R.id.iv_state_2).animation != null) {
                    findViewById<ImageView>(R.id.iv_state_2).animation.cancel()
                    findViewById<ImageView>(R.id.iv_state_2).animation = null
                }
                findViewById<ImageView>(R.id.iv_state_2).setImageResource(R.drawable.img_wifi_failed)
                findViewById<TextView>(R.id.tv_watch_reason_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_progress_2).text =
                    getString(R.string.progress_2_fail)
            }
            R.id.iv_state_3 -> {
                if (findViewById<ImageView>(R.id.iv_state_3).animation != null) {
                    findViewById<ImageView>(R.id.iv_state_3).animation.cancel()
                    findViewById<ImageView>(R.id.iv_state_3).animation = null
                }
                findViewById<ImageView>(R.id.iv_state_3).setImageResource(R.drawable.img_wifi_failed)
                findViewById<TextView>(R.id.tv_watch_reason_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_progress_3).text =
                    getString(R.string.progress_3_fail)
            }
        }
        findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Always discards the old client and builds a new one. It clears deviceMac, raises
     * isConnectingSocket so the listener acts on callbacks, and resets the retry budget to 10.
     */
    private fun connectSocket() {
        closeSocket()
        newSocket()
        bioClient?.let {
            if (!isConnectingSocket) {
                deviceMac = null
                isConnectingSocket = true
                it.connect()
                findViewById<TextView>(R.id.tv_test).text.toString()
                socketRetryCount = 10
            }
        }
    }

    private fun closeSocket() {
        if (bioClient != null) {
            bioClient!!.disconnect()
            bioClient = null
        }
    }

    /**
     * Creates a client only when none exists, aimed at the device address and reporting to
     * connectListener.
     */
    private fun newSocket() {
        if (bioClient == null) {
            bioClient = BioClient(connectListener).also {
                it.setConnectAddress(DEVICE_AP_IP, DEVICE_AP_PORT)
            }
        }
    }

    /**
     * Socket callbacks act only while isConnectingSocket is set. With a budget of 10, ten failures
     * each trigger a reconnect and the eleventh reports step 2 failed.
     */
    private val connectListener: IConnectListener = object : IConnectListener {
        override fun onConnectionFailed() {
            if (isConnectingSocket) {
                findViewById<TextView>(R.id.tv_test).text.toString()
                if (socketRetryCount > 0) {
                    Log.e(
                        "tag",
                        "-----------------------onConnectionFailed---------" + socketRetryCount + "---------"
                    )
                    socketRetryCount--
                    bioClient?.reconnect()
                    findViewById<TextView>(R.id.tv_test).text.toString()
                } else {
                    // Removing first leaves a single queued failure, even if a timeout was already
                    // pending.
                    mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                    mHandler.sendEmptyMessage(CONNECT_SOCKET_FAIL)
                }
            }
        }

        override fun onMessage(bytes: ByteArray?) {
            bytes?.let { parseMessage(it) }
        }

        // Clearing the flag makes later failures from this client no longer count. The credentials
        // are then sent, and the queued timeout fails step 2 unless a serial arrives within 30 s.
        override fun onConnectionSuccess() {
            if (isConnectingSocket) {
                findViewById<TextView>(R.id.tv_test).text.toString()
                mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                // The device's serial must come within the socket timeout.
                mHandler.sendEmptyMessageDelayed(CONNECT_SOCKET_FAIL, CONNECT_SOCKET_TIMEOUT_TIME)
                isConnectingSocket = false
                setDeviceNetWork()
            }
        }
    }

    /**
     * Builds AT+SETWLAN=<ssid>,<password>$. Backslashes are escaped first so the escapes added for
     * comma and dollar are not doubled. For example, SSID a,b$ with password p\q gives
     * AT+SETWLAN=a\,b\$,p\\q$.
     */
    fun setDeviceNetWork() {
        val ssid = scanResult?.SSID?.replace("\\", "\\\\")?.replace(",", "\\,")?.replace("$", "\\$")
        var psw = psw
        if (!TextUtils.isEmpty(psw)) {
            psw = psw?.replace("\\", "\\\\")?.replace(",", "\\,")
        }
        val sendAT = "AT+SETWLAN=" + ssid + "," + psw?.replace("$", "\\$") + "$"
        bioClient?.sendMsg(sendAT)
    }

    private fun parseMessage(bytes: ByteArray) {
        // The bytes are turned into a hex string with HexUtil; every reply is shown in the debug
        // log through mHandler, because the UI may only be touched on the main thread.
        val msg = HexUtil.getHexString(bytes, 0, bytes.size, false)
        mHandler.post {
            findViewById<TextView>(R.id.tv_test).text =
                findViewById<TextView>(R.id.tv_test).text.toString() + "\n收到椅子传来的数据" + msg
        }
        // Only the first reply of 34 hex characters (17 bytes) is taken as the serial number. Any
        // other reply is only logged.
        if (!TextUtils.isEmpty(msg) && msg.length == 34 && deviceSn == null) {
                // Uppercased so the stored serial has one fixed case.
                deviceSn = msg.uppercase()
                // Cancels the 30 s socket timeout and marks step 2 done, asks for AT+GETSN, and
                // leaves the socket open 3 s before connectRouter closes it.
                mHandler.removeMessages(CONNECT_SOCKET_FAIL)

                mHandler.sendEmptyMessage(GET_MAC_SUCCESS)
                getSnSuccess()
                mHandler.post {
                    findViewById<TextView>(R.id.tv_test).text =
                        findViewById<TextView>(R.id.tv_test).text.toString() + "\n获取到序列号" + deviceSn
                }
                mHandler.postDelayed({ connectRouter() }, 3000)

        }
    }

    /**
     * Sends AT+GETSN over the open socket; this must happen before connectRouter closes the
     * client.
     */
    private fun getSnSuccess() {
        bioClient?.sendMsg("AT+GETSN")
    }

    private fun getDeviceMac() {
        bioClient?.sendMsg("AT+GETMAC")
    }

    /**
     * Closes the device socket and opens phase 2 with a budget of 30 before the router join,
     * because the Wi-Fi listener reads these fields when the connect result arrives.
     */
    private fun connectRouter() {
        closeSocket()
        isConnectingWifi = true
        wifiRetryCount = 30
        WiFiManager.getInstance(activity).connectAp(scanResult, psw)
    }

    /**
     * Releases WiFiManager for this activity, pairing the receiver registration made in init, and
     * stops the shared spinner.
     */
    override fun onDestroy() {
        super.onDestroy()
        WiFiManager.getInstance(activity).onDestroy(activity)
        animation.cancel()
        // Drops queued steps and timeouts, which would reach for the gone view, and the socket.
        mHandler.removeCallbacksAndMessages(null)
        closeSocket()
    }

    /**
     * Reason links open ReasonFragment. iv_result moves on to naming after success or pops back to
     * StartFragment to retry after a failure. The manual link passes the activity's network tip as
     * netTips.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_watch_reason_1, R.id.tv_watch_reason_2, R.id.tv_watch_reason_3 -> {
                (activity as WifiNetActivity).startToFragment(ReasonFragment())
            }
            R.id.iv_result -> {
                if (!isConnectNetFail) {
                    (activity as WifiNetActivity).jumpToEditNameActivity()
                } else {
                    (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name)
                }
            }
            R.id.tv_hand_connect -> {
                val bundle = Bundle()
                bundle.putString("netTips", (activity as WifiNetActivity).getNetTip())
                (activity as WifiNetActivity).startToFragment(HandConnectFragment(), bundle)
            }

        }
    }

    /**
     * The view model class the base fragment creates; getSn is called on it in phase 2.
     */
    override fun setVMClass(): Class<GetSnViewModel> = GetSnViewModel::class.java
}
