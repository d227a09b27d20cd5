/*
 * Runs a three-step provisioning flow for a device and shows its progress with three status icons.
 * Step one joins the device's open access point. Step two opens a socket to the device, sends it
 * the chosen router's credentials and reads back its MAC. Step three rejoins the router and asks
 * the view model for a serial number. Control passes between Wi-Fi connect callbacks, socket
 * listener callbacks and a main-looper Handler whose message codes mark each step's outcome, while
 * shared flags decide which callbacks act and retry counters cap the reconnects. The flow starts
 * only on the first onResume after init() has set the init flag.
 */
package com.melrirex.superihoco.wifinet.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.easepal.softaplib.BioClient
import com.easepal.softaplib.IConnectListener
import com.easepal.softaplib.wifi.OnWifiConnectListener
import com.easepal.softaplib.wifi.WiFiManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.HexUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity
import com.melrirex.superihoco.wifinet.viewmodel.GetSnViewModel
import com.yanzhenjie.permission.AndPermission
import java.util.Locale

class NetConnectFragment : BaseViewModelFragment<GetSnViewModel>(), View.OnClickListener{

    /**
     * One shared spinner. It is attached to the icon of the step in progress, then cancelled and
     * detached (set to null) when that step ends, so it moves from icon to icon.
     */
    private lateinit var animation: Animation
    /**
     * Set when GET_SN_TIMEOUT fires. From then on the loadState Fail observer stops scheduling
     * further getSn retries.
     */
    private var getSnFail: Boolean = false
    /**
     * True from init() until the next onResume consumes it, so the connection flow is started
     * once, not on every resume.
     */
    private var init: Boolean = false
    /**
     * The chosen router and its password, read from the arguments in init(). Both are used in the
     * AT credentials command and in connectAp, and both stay null if no arguments were given.
     */
    private var scanResult: ScanResult? = null
    private var psw: String? = null
    /**
     * Becomes true once the phone is on the device AP (SSID equal to WIFI_RULES). It gates the
     * router-phase branch of onWiFiConnectSuccess.
     */
    private var isApSuccess: Boolean = false
    /**
     * True only after permission was granted and the AP join was requested in onResume. Both AP
     * result messages clear it, which stops further AP retries.
     */
    private var isConnectingApWifi: Boolean = false
    /**
     * True from connectRouter until the phone reports the chosen router's SSID.
     */
    private var isConnectingWifi: Boolean = false
    /**
     * True from connectSocket until onConnectionSuccess. Connection failures are retried only
     * while it is set, and it also blocks a second connect().
     */
    private var isConnectingSocket: Boolean = false
    /**
     * Cleared before each socket connect and set from a 12-character hex reply in parseMessage. It
     * is stored upper-case and sent lower-case to getSn after the router join.
     */
    private var deviceMac: String? = null
    /**
     * One attempt budget shared by AP re-joins and router re-joins in onWiFiConnectSuccess. It
     * starts at 50 and connectRouter resets it to 30.
     */
    private var wifiRetryCount: Int = 50
    /**
     * Reconnect budget for onConnectionFailed, reset to 10 right after each connect().
     */
    private var socketRetryCount: Int = 10
    /**
     * Set by onStepFail. It switches the title on resume and makes the result button go back
     * instead of forward.
     */
    private var isConnectNetFail: Boolean = false
    /**
     * Socket client for the device. newSocket creates it and closeSocket drops it, and
     * connectRouter closes it before the phone leaves the device AP.
     */
    private var bioClient : BioClient? = null

    /**
     * The animation field is lateinit, so this must run before onResume or onStepSuccess read it.
     * It makes the rotation repeat forever at constant speed.
     */
    private fun initAnimation() {
        animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate)
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_connect
    }

    /**
     * The result button starts disabled and is enabled only by step three success or by any step
     * failure. A long press on the picture toggles the debug panel, and a long press on the log
     * text hides it.
     */
    override fun initView() {
        requireView().findViewById<ImageView> (R.id.iv_result).isEnabled = false
        requireView().findViewById<ImageView> (R.id.iv_result).setOnClickListener(this)
        requireView().findViewById<TextView> (R.id.tv_watch_reason_1).setOnClickListener(this)
        requireView().findViewById<TextView> (R.id.tv_watch_reason_2).setOnClickListener(this)
        requireView().findViewById<TextView> (R.id.tv_watch_reason_3).setOnClickListener(this)
        requireView().findViewById<TextView> (R.id.tv_hand_connect).setOnClickListener(this)
        requireView().findViewById<ImageView> (R.id.iv_result).keepScreenOn = true //保持屏幕常亮
        requireView().findViewById<ImageView> (R.id.iv_pic).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                if (requireView().findViewById<ScrollView> (R.id.sv_debug).visibility == View.VISIBLE) {
                    requireView().findViewById<ScrollView> (R.id.sv_debug).visibility = View.GONE
                }else{
                    requireView().findViewById<ScrollView> (R.id.sv_debug).visibility = View.VISIBLE
                }
                return true
            }
        })
        requireView().findViewById<TextView> (R.id.tv_test).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                requireView().findViewById<ScrollView> (R.id.sv_debug).visibility = View.GONE
                return true
            }
        })

        // Each string posted on the "DEBUG" bus is appended as a new line to the on-screen log.
        // The observer is tied to this fragment's lifecycle.
        LiveEventBus.get("DEBUG", String::class.java).observe(this){
            requireView().findViewById<TextView> (R.id.tv_test).text =
                requireView().findViewById<TextView> (R.id.tv_test).text.toString() + "\n" + it
        }
    }

    /**
     * Registers the Wi-Fi receivers and listener, arms the start flag, observes the view model,
     * reads the arguments and loads the spinner, in that order.
     */
    override fun init() {
        super.init()
        WiFiManager.getInstance(activity).registerBroadcastReceivers(activity)//初始化一次注册一次广播
        initWifiConnectListener()
        init = true
        // Each failed SN request is retried after 2 s, with no count limit, until GET_SN_TIMEOUT
        // sets getSnFail.
        viewModel.loadState.observe(this){
            when(it){
                is LoadState.Fail ->
                    if (!getSnFail) {
                        requireView().findViewById<TextView> (R.id.tv_test).text =
                            requireView().findViewById<TextView> (R.id.tv_test).text.toString() + "\n" +"重新获取sn----param=" + deviceMac + "     isMac=1"
                        mHandler.postDelayed({ viewModel.getSn(deviceMac) }, 2000)
                    }
                else -> {}
            }
        }

        // The pending timeout is removed before success is marked, so a late GET_SN_TIMEOUT cannot
        // turn step three into a failure. The SN is persisted under the key "sn".
        viewModel.snBean.observe(this){
            requireView().findViewById<TextView> (R.id.tv_test).text =
                requireView().findViewById<TextView> (R.id.tv_test).text.toString() + "\n" +"获取sn成功，sn=" + it.sn
            mHandler.removeMessages(GET_SN_TIMEOUT)
            SpUtil.set("sn", it.sn)
            mHandler.sendEmptyMessage(GET_SN_SUCCESS)
        }

        arguments?.let {
            scanResult = it.getParcelable<ScanResult?>("scanResult")
            psw = it.getString("psw")
        }

        initAnimation()
    }

    private fun initWifiConnectListener() {
        WiFiManager.getInstance(activity).setOnWifiConnectListener(object : OnWifiConnectListener{
            override fun onWiFiConnectSuccess(ssid: String?) {
                Log.e("NetConnectFragment", "SSID=="+ ssid)
                // Null SSIDs and ones containing "unknown ssid" are ignored. Quotes are stripped
                // so that a quoted SSID matches the plain name compared below.
                ssid ?: return
                if(ssid.contains("unknown ssid"))return
                val connectSSID = ssid.replace("\"","")
                // AP phase. For example, if the phone reports the home router instead of
                // WIFI_RULES, one attempt is spent and the join is requested again. Once the
                // budget reaches 0, step one fails.
                if (!isApSuccess && isConnectingApWifi) {
                    if (WifiNetActivity.WIFI_RULES == connectSSID) {
                        isApSuccess = true
                        // Success is reported 6 s after the join is seen. isApSuccess is set at
                        // once, so repeated callbacks do not schedule it twice.
                        mHandler.postDelayed({ mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS) }, 6000)
                    }else if (wifiRetryCount > 0) {
                        wifiRetryCount--
                        val permissions =
                            arrayOf(
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.CHANGE_NETWORK_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE)
                        Log.e("NetConnectFragment", "WIFI_RULES wifiRetryCount=="+ wifiRetryCount)
                        // Permissions are requested again before each retry. On denial nothing is
                        // sent, and the 40 s AP timeout armed in onResume stays pending to end the
                        // step.
                        AndPermission.with(activity)
                            .runtime()
                            .permission(permissions)
                            .onGranted {
                                WiFiManager.getInstance(activity).connectOpenNetwork(WifiNetActivity.WIFI_RULES)
                            }
                            .onDenied {
                            }.start()
                    } else {
                        mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                    }
                }
                // Router phase. It is reached only after AP success and after connectRouter has
                // set isConnectingWifi, so one callback never runs both phases for the AP join.
                if (isApSuccess && isConnectingWifi) { //正在连接路由器
                    // When the router SSID matches, isConnectingWifi is cleared so later callbacks
                    // do nothing. One second later the SN is requested with the lower-case MAC and
                    // a 60 s timeout is armed. Any other SSID spends one of the 30 attempts set by
                    // connectRouter, and when they run out step three fails.
                    if (scanResult != null && connectSSID == scanResult!!.SSID) {
                        isConnectingWifi = false
                        mHandler.postDelayed({
                            viewModel.getSn(deviceMac?.lowercase())
                            requireView().findViewById<TextView> (R.id.tv_test).text =
                                requireView().findViewById<TextView> (R.id.tv_test).text.toString() + "\nparam=" + deviceMac?.lowercase() + "     isMac=1"
                            mHandler.sendEmptyMessageDelayed(GET_SN_TIMEOUT, SN_TIMEOUT_TIME)
                        }, 1000) //设置连接到wifi成功
                    } else if (wifiRetryCount > 0) {
                        wifiRetryCount--
                        WiFiManager.getInstance(activity).connectAp(scanResult, psw)
                    } else {
                        mHandler.sendEmptyMessage(USEFUL_WIFI_CONNECT_FAIL)
                    }
                }
            }

            override fun onWiFiPreConnect(isFinished: Boolean) {
                Log.e("NetConnectFragment", "onWiFiPreConnect:"+isFinished)
            }

            // Only a failure on the device AP's SSID fails step one. A failure for any other SSID
            // is only logged.
            override fun onWiFiConnectFailure(ssid: String?) {
                Log.e("NetConnectFragment", "onWiFiConnectFailure:"+ssid)
                val connectSSID = ssid?.replace("\"","")
                if (WifiNetActivity.WIFI_RULES == connectSSID) {
                    mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                }

            }

        })
    }

    /**
     * The title and tip are refreshed on every resume from isConnectNetFail. The flow itself
     * starts only when init is still true.
     */
    override fun onResume() {
        super.onResume()
        if(!isConnectNetFail){
            (activity as WifiNetActivity).setTitleAndTip(getString(R.string.net_connecting),getString(R.string.open_life))
        }else{
            (activity as WifiNetActivity).setTitleAndTip(getString(R.string.net_fail),getString(R.string.net_fail_tip))
            animation.cancel()
        }
        if (init) {
            init = false
            if(requireView().findViewById<ImageView> (R.id.iv_state_1).animation == null){
                requireView().findViewById<ImageView> (R.id.iv_state_1).animation = animation
            }
            requireView().findViewById<ImageView> (R.id.iv_state_1).animation.start()
            // If the phone is already on the device AP, step one succeeds immediately with no
            // wait. Otherwise, once permission is granted, the open AP is joined, a 40 s fail
            // timeout is armed and isConnectingApWifi is set. A denial fails step one at once.
            val ssid =  WiFiManager.getInstance(activity).connectionInfo.ssid
            val connectSSID = ssid.replace("\"","")
            if (WifiNetActivity.WIFI_RULES == connectSSID) {
                isApSuccess = true
                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS)
            } else {
                val permissions =
                    arrayOf(
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.CHANGE_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE)
                AndPermission.with(activity).runtime().permission(permissions)
                    .onGranted {
                        WiFiManager.getInstance(activity)
                            .connectOpenNetwork(WifiNetActivity.WIFI_RULES)
                        mHandler.sendEmptyMessageDelayed(AP_WIFI_CONNECT_FAIL, AP_WIFI_CONNECT_TIME_OUT)
                        isConnectingApWifi = true
                    }
                    .onDenied {
                        mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                    }.start()
            }
        }
    }

    /**
     * Message codes for mHandler, plus timeouts in milliseconds: 30 s for the socket reply, 40 s
     * to join the AP and 60 s for the SN. The device's socket endpoint on its own AP is given by
     * DEVICE_AP_IP and DEVICE_AP_PORT.
     */
    companion object {
        const val AP_WIFI_CONNECT_FAIL = 1
        const val CONNECT_SOCKET_FAIL = 2
        const val USEFUL_WIFI_CONNECT_FAIL = 3
        const val GET_SN_TIMEOUT = 4
        const val AP_WIFI_CONNECT_SUCCESS = 5
        const val GET_MAC_SUCCESS = 6
        const val GET_SN_SUCCESS = 7
        const val CONNECT_SOCKET_TIMEOUT_TIME = 30000L
        const val AP_WIFI_CONNECT_TIME_OUT: Long = 40000
        const val SN_TIMEOUT_TIME: Long = 60000

        const val DEVICE_AP_IP = "10.10.100.1"
        const val DEVICE_AP_PORT = 5000
    }

    /**
     * Every step outcome passes through this main-looper handler, so outcomes raised from Wi-Fi or
     * socket callbacks change views on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                 // Both AP results remove any pending AP fail message. This keeps the 40 s timeout
                 // from failing step one after it has already ended.
                 AP_WIFI_CONNECT_FAIL -> {
                     removeMessages(AP_WIFI_CONNECT_FAIL)
                     isConnectingApWifi = false
                     requireView().findViewById<ImageView> (R.id.iv_state_1)?.let {
                         onStepFail(requireView().findViewById<ImageView> (R.id.iv_state_1))
                     }
                 }
                AP_WIFI_CONNECT_SUCCESS -> {
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    requireView().findViewById<ImageView> (R.id.iv_state_1)?.let {
                        onStepSuccess(requireView().findViewById<ImageView> (R.id.iv_state_1))
                    }
                }
                USEFUL_WIFI_CONNECT_FAIL-> {
                    requireView().findViewById<ImageView> (R.id.iv_state_3)?.let {
                        onStepFail(requireView().findViewById<ImageView> (R.id.iv_state_3))
                    }
                }
                CONNECT_SOCKET_FAIL->{
                    requireView().findViewById<ImageView> (R.id.iv_state_2)?.let {
                        requireView().findViewById<TextView> (R.id.tv_test).text =
                            requireView().findViewById<TextView> (R.id.tv_test).text.toString() + "\n" +"从椅子获取Mac地址失败"
                        onStepFail(requireView().findViewById<ImageView> (R.id.iv_state_2))
                    }
                }
                GET_SN_TIMEOUT->{
                    requireView().findViewById<ImageView> (R.id.iv_state_3)?.let {
                        onStepFail(requireView().findViewById<ImageView> (R.id.iv_state_3))
                    }
                    // Stops the loadState observer from retrying getSn after the timeout.
                    getSnFail = true
                }
                GET_MAC_SUCCESS->{
                    requireView().findViewById<ImageView> (R.id.iv_state_2)?.let {
                        onStepSuccess(requireView().findViewById<ImageView> (R.id.iv_state_2))
                    }
                }
                GET_SN_SUCCESS->{
                    requireView().findViewById<ImageView> (R.id.iv_state_3)?.let {
                        onStepSuccess(requireView().findViewById<ImageView> (R.id.iv_state_3))
                    }
                }
            }
        }
    }

    /**
     * Finishes the step matching ivState. It stops that step's spinner, shows its success text and
     * image, reveals the next group and starts the spinner there. Step one also schedules
     * connectSocket 5 s later, and step three enables the result button. It always scrolls to the
     * bottom.
     */
    private fun onStepSuccess(ivState : ImageView?) {
        if(ivState == null) return
        when (ivState.id) {
            R.id.iv_state_1 -> {
                if(requireView().findViewById<ImageView> (R.id.iv_state_1).animation!= null) {
                    requireView().findViewById<ImageView> (R.id.iv_state_1).animation.cancel()
                    requireView().findViewById<ImageView> (R.id.iv_state_1).animation = null
                }
                requireView().findViewById<TextView> (R.id.tv_progress_1).text = (getString(R.string.progress_1_success))
                requireView().findViewById<ImageView> (R.id.iv_state_1).setImageResource(R.drawable.img_wifi_success)
                requireView().findViewById<androidx.constraintlayout.widget.Group> (R.id.group_progress_2).visibility =
                    View.VISIBLE
                if(requireView().findViewById<ImageView> (R.id.iv_state_2).animation == null){
                    requireView().findViewById<ImageView> (R.id.iv_state_2).animation = animation
                }
                requireView().findViewById<ImageView> (R.id.iv_state_2).animation.start()
                mHandler.postDelayed({ connectSocket() }, 5000)
            }
            R.id.iv_state_2 -> {
                if(requireView().findViewById<ImageView> (R.id.iv_state_2).animation!= null){
                    requireView().findViewById<ImageView> (R.id.iv_state_2).animation.cancel()
                    requireView().findViewById<ImageView> (R.id.iv_state_2).animation = null
                }
                requireView().findViewById<TextView> (R.id.tv_progress_2).text = (getString(R.string.progress_2_success))
                requireView().findViewById<ImageView> (R.id.iv_state_2).setImageResource(R.drawable.img_wifi_success)
                requireView().findViewById<androidx.constraintlayout.widget.Group> (R.id.group_progress_3).visibility =
                    View.VISIBLE
                if(requireView().findViewById<ImageView> (R.id.iv_state_3).animation == null){
                    requireView().findViewById<ImageView> (R.id.iv_state_3).animation = animation
                }
                requireView().findViewById<ImageView> (R.id.iv_state_3).animation.start()
            }
            R.id.iv_state_3 -> {
                requireView().findViewById<ImageView> (R.id.iv_result).isEnabled = true
                if(requireView().findViewById<ImageView> (R.id.iv_state_3).animation != null){
                    requireView().findViewById<ImageView> (R.id.iv_state_3).animation.cancel()
                    requireView().findViewById<ImageView> (R.id.iv_state_3).animation = null
                }
                requireView().findViewById<TextView> (R.id.tv_progress_3).text = (getString(R.string.progress_3_success))
                requireView().findViewById<ImageView> (R.id.iv_state_3).setImageResource(R.drawable.img_wifi_success)
            }
        }
        requireView().findViewById<androidx.core.widget.NestedScrollView> (R.id.scrollView).fullScroll(
            View.FOCUS_DOWN)
    }

    /**
     * Any single step failure marks the whole flow failed. The title changes, the manual-connect
     * link appears, and the result button turns into an enabled retry. Then the failed step's
     * spinner is stopped and its fail image, text and reason link are shown.
     */
    private fun onStepFail(ivState : ImageView?) {
        if(ivState == null) return
        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.net_fail),getString(R.string.net_fail_tip))
        isConnectNetFail = true
        requireView().findViewById<TextView> (R.id.tv_hand_connect).visibility = View.VISIBLE
        requireView().findViewById<ImageView> (R.id.iv_result).setImageResource(R.drawable.img_retry)
        requireView().findViewById<ImageView> (R.id.iv_result).isEnabled = true
        when (ivState.id) {
            R.id.iv_state_1 -> {
                if(requireView().findViewById<ImageView> (R.id.iv_state_1).animation != null){
                    requireView().findViewById<ImageView> (R.id.iv_state_1).animation.cancel()
                    requireView().findViewById<ImageView> (R.id.iv_state_1).animation = null
                }
                requireView().findViewById<ImageView> (R.id.iv_state_1).setImageResource(R.drawable.img_wifi_failed)
                requireView().findViewById<TextView> (R.id.tv_watch_reason_1).visibility = View.VISIBLE
                requireView().findViewById<TextView> (R.id.tv_progress_1).text = (getString(R.string.progress_1_fail))
            }
            R.id.iv_state_2 -> {
                if(requireView().findViewById<ImageView> (R.id.iv_state_2).animation != null){
                    requireView().findViewById<ImageView> (R.id.iv_state_2).animation.cancel()
                    requireView().findViewById<ImageView> (R.id.iv_state_2).animation = null
                }
                requireView().findViewById<ImageView> (R.id.iv_state_2).setImageResource(R.drawable.img_wifi_failed)
                requireView().findViewById<TextView> (R.id.tv_watch_reason_2).visibility = View.VISIBLE
                requireView().findViewById<TextView> (R.id.tv_progress_2).text = (getString(R.string.progress_2_fail))
            }
            R.id.iv_state_3 -> {
                if(requireView().findViewById<ImageView> (R.id.iv_state_3).animation != null){
                    requireView().findViewById<ImageView> (R.id.iv_state_3).animation.cancel()
                    requireView().findViewById<ImageView> (R.id.iv_state_3).animation = null
                }
                requireView().findViewById<ImageView> (R.id.iv_state_3).setImageResource(R.drawable.img_wifi_failed)
                requireView().findViewById<TextView> (R.id.tv_watch_reason_3).visibility = View.VISIBLE
                requireView().findViewById<TextView> (R.id.tv_progress_3).text = (getString(R.string.progress_3_fail))
            }
        }
        requireView().findViewById<androidx.core.widget.NestedScrollView> (R.id.scrollView).fullScroll(
            View.FOCUS_DOWN)
    }

    /**
     * Always discards the previous client and builds a fresh one, so bioClient is non-null when
     * the let block runs. The MAC is cleared so that the first OK reply leads to AT+GETMAC. The
     * retry budget is reset after connect().
     */
    private fun connectSocket() {
        closeSocket()
        newSocket()
        bioClient?.let {
            if(isConnectingSocket) return
            deviceMac = null
            isConnectingSocket = true
            it.connect()
            socketRetryCount = 10
        }
    }

    /**
     * Disconnects and drops the client. It does nothing when no client exists.
     */
    private fun closeSocket() {
        if(bioClient != null){
            bioClient!!.disconnect()
            bioClient = null
        }
    }

    /**
     * Creates a client only if none exists, bound to connectListener and the device endpoint.
     */
    private fun newSocket() {
        if (bioClient == null) {
            bioClient = BioClient(connectListener)
            bioClient!!.setConnectAddress(DEVICE_AP_IP, DEVICE_AP_PORT)
        }
    }

    private val connectListener = object : IConnectListener {
        override fun onMessage(data: ByteArray?) {
            if (data != null) {
                parseMessage(data)
            } 
        }

        // While still connecting, each failure reconnects until the budget is spent. For example,
        // with a budget of 10, ten failures bring ten reconnects and the eleventh posts
        // CONNECT_SOCKET_FAIL. That message is removed first so only one is ever queued.
        override fun onConnectionFailed() {
            Log.i("yxa", "onConnectionFailed $isConnectingSocket")
            if (isConnectingSocket) {
                if (socketRetryCount > 0) {
                    Log.e("tag", "-----------------------onConnectionFailed---------" + socketRetryCount + "---------")
                    socketRetryCount--
                    bioClient?.reconnect()
                } else {
                    mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                    mHandler.sendEmptyMessage(CONNECT_SOCKET_FAIL)
                }
            }
        }

        override fun onConnectionSuccess() {
            Log.i("yxa", "onConnectionSuccess $isConnectingSocket")
            if (isConnectingSocket) {
                mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                // The device's reply (OK, then the MAC) must come within the socket timeout.
                mHandler.sendEmptyMessageDelayed(CONNECT_SOCKET_FAIL, CONNECT_SOCKET_TIMEOUT_TIME)
                // Once this flag is cleared, later connection failures are no longer retried. The
                // 30 s timer armed above then becomes the only way for step two to fail.
                isConnectingSocket = false
                Log.i("yxa", "setDeviceNetWork")
                setDeviceNetWork()
            }
        }
    }

    /**
     * Sends the credentials as "AT+SETWLAN=ssid,psw$". Backslashes are escaped first, so the
     * backslashes added for ',' and '$' are not doubled. For example, an SSID of a,b$ becomes
     * a\,b\$.
     */
    fun setDeviceNetWork() {
        //转义AT指令中的特殊字符
        val netSsid = scanResult?.SSID?.replace("\\", "\\\\")?.replace(",", "\\,")?.replace("$", "\\$")
        val netPsw = psw?.replace("\\", "\\\\")?.replace(",", "\\,")?.replace("$", "\\$")
        bioClient?.sendMsg("AT+SETWLAN=$netSsid,$netPsw$")
    }

    /**
     * Each reply is decoded as text and logged both as hex and as text, with the log updates
     * posted to the main thread. An OK reply asks for the MAC if none is known yet, which is the
     * first OK after the credentials; if a MAC is already known, it goes on to connectRouter. Any
     * other reply counts as a MAC only if its hex string is exactly 12 characters long. In that
     * case the MAC is stored upper-case, the socket timeout is cancelled, step two succeeds and
     * the router join begins.
     */
    private fun parseMessage(data: ByteArray) {
        val result = String(data)
        Log.i("yxa", "parseMessage:$result")
        mHandler.post{
            requireView().findViewById<TextView> (R.id.tv_test).text =
                requireView().findViewById<TextView>(R.id.tv_test).text.toString() +  "\n收到椅子传来的数据" + HexUtil.getHexString(data, 0, data.size, false)
        }
        mHandler.post{
            requireView().findViewById<TextView> (R.id.tv_test).text =
                requireView().findViewById<TextView>(R.id.tv_test).text.toString() +  "\n" + result
        }
        if (result.contains("OK")) {
            val mac = deviceMac
            if (mac==null || mac.isBlank()) {
                getDeviceMac() //设置网络成功，先获取mac
            } else {
                connectRouter()
            }
        } else {
            val value = HexUtil.getHexString(data, 0, data.size, false)
            Log.i("yxa", "mac:$value")
            if (value == null || value.length != 12) return
            deviceMac = value.uppercase(Locale.getDefault())
            mHandler.removeMessages(CONNECT_SOCKET_FAIL)
            mHandler.sendEmptyMessage(GET_MAC_SUCCESS)
            connectRouter()
            mHandler.post{
                requireView().findViewById<TextView> (R.id.tv_test).text =
                    requireView().findViewById<TextView>(R.id.tv_test).text.toString() +  "\n获取到MAC地址" +  deviceMac
            }
        }
    }

    /**
     * The reply to this command reaches the non-OK branch of parseMessage.
     */
    private fun getDeviceMac() {
        bioClient?.sendMsg("AT+GETMAC")
    }

    /**
     * Closes the device socket, switches to the router phase with 30 attempts and asks to join the
     * chosen router. The result arrives in the router branch of onWiFiConnectSuccess.
     */
    private fun connectRouter() {
        Log.i("yxa", "connectRouter")
        closeSocket()
        isConnectingWifi = true
        wifiRetryCount = 30
        WiFiManager.getInstance(activity).connectAp(scanResult, psw)
    }

    override fun setVMClass(): Class<GetSnViewModel> {
        return GetSnViewModel::class.java
    }

    /**
     * Unregisters the WiFiManager state and stops the spinner. It then removes every pending
     * message and posted runnable, including delayed connectSocket and getSn calls, and closes the
     * socket.
     */
    override fun onDestroy() {
        super.onDestroy()
        WiFiManager.getInstance(activity).onDestroy(activity)
        animation.cancel()
        mHandler.removeCallbacksAndMessages(null)
        closeSocket()
    }

    /**
     * After success, the result button opens the name-edit screen; after a failure it pops back to
     * StartFragment. Each reason link opens ReasonFragment, and the manual link passes the
     * activity's net tip as "netTips".
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_result -> {
                if(!isConnectNetFail) {
                    (activity as WifiNetActivity).jumpToEditNameActivity()
                }else{
                    (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name)
                }
            }
            R.id.tv_watch_reason_1, R.id.tv_watch_reason_2, R.id.tv_watch_reason_3 -> {
                (activity as WifiNetActivity).startToFragment(ReasonFragment())
            }
            R.id.tv_hand_connect -> {
                val args = Bundle()
                args.putString("netTips",(activity as WifiNetActivity).getNetTip())
                (activity as WifiNetActivity).startToFragment(HandConnectFragment(),args)
            }
            else -> {}
        }
    }
}
