/*
 * Collects the Wi-Fi network and password a device should join, then either passes them to
 * NetConnectFragment or, when netMethod is "espbluetooth", provisions the device over BLE through
 * BlufiClient. initView starts a Wi-Fi scan whose results fill SoftApPopwindow and preselect the
 * phone's current network. Tapping next runs a permission dialog, then start(), espBlufi(),
 * scanDevice() and connect(); the GATT and Blufi callbacks then request an MTU, send the
 * credentials with sendWiFi() and wait for the device to report its MAC. That MAC drives
 * viewModel.getSn(), and snBean moves on to the edit-name screen. mScanner, scanCallBack and
 * mBlufiClient are released together by close(), while mHandler carries the two timeouts and the
 * getSn retries.
 */
package com.melrirex.superihoco.wifinet.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import blufi.espressif.BlufiCallback
import blufi.espressif.BlufiClient
import blufi.espressif.params.BlufiConfigureParams
import blufi.espressif.params.BlufiParameter
import blufi.espressif.response.BlufiScanResult
import blufi.espressif.response.BlufiStatusResponse
import com.easepal.softaplib.wifi.WiFiManager
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.MiuiUtils
import com.melrirex.base.utils.OSUtils
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.activity.WifiNetActivity
import com.melrirex.superihoco.wifinet.viewmodel.GetSnViewModel
import com.melrirex.superihoco.wifinet.widget.SoftApPopwindow
import com.melrirex.superihoco.wifinet.widget.SoftApPopwindowAdapter
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.util.handle.WeakReferenceHandler
import com.melrirex.supper.basecommon.widget.PermissionDialog

/**
 * Acts as the item listener for the network popup and the click listener for the network name,
 * next button and password eye icon.
 */
class InputFragment : BaseViewModelFragment<GetSnViewModel>(), SoftApPopwindowAdapter.OnItemClickListener, View.OnClickListener {

    companion object {
        /**
         * Matched exactly and case-sensitively against the advertised name in both scan callbacks;
         * devices whose name is null are skipped.
         */
        const val BLUETOOTH_NAME = "OG_MASSLINK_BLUFI_DEVICE"

        /** 获取sn的超时时间 */
        const val SN_TIMEOUT_TIME = 30 * 1000L

        /** 获取sn超时 */
        const val GET_SN_TIMEOUT = 1

        /** 扫描设备超时 */
        const val SCAN_DEVICE_TIMEOUT = 2
    }

    /**
     * Created in initView. It delivers both timeout messages and the delayed getSn retries, and
     * onDestroy clears everything queued on it.
     */
    private var mHandler: WeakReferenceHandler? = null

    /**
     * Holds the MAC the device reported, so the retry observer can call getSn again. close()
     * resets it to null.
     */
    private var deviceMac: String? = null

    private lateinit var wifiManager: WiFiManager

    /**
     * The first scan result only preselects the connected network quietly; every later result
     * opens the popup instead.
     */
    private var isFirstScan: Boolean = true
    /**
     * Set before startScan and cleared by the first result, so only one scan runs at a time and
     * results that arrive when no scan was requested are ignored.
     */
    private var isScanning: Boolean = false

    private lateinit var softApWindow: SoftApPopwindow

    /**
     * The network chosen by preselection or from the popup. start() refuses to continue while it
     * is null.
     */
    private var scanResult: ScanResult? = null

    /** 当前选择的配网方式 */
    private var netMethod: String? = null

    /** 蓝牙扫描回调 */
    private var scanCallBack: ScanCallback? = null
    /**
     * Created anew for each connect() and released by close(); it is null whenever no provisioning
     * connection is open.
     */
    internal var mBlufiClient: BlufiClient? = null
    private var mScanner: BluetoothLeScanner? = null

    /**
     * Set by the getSn timeout to stop the 2-second retry loop. espBlufi resets it to false before
     * each new getSn.
     */
    private var getSnFail = false

    /**
     * Becomes true once either dialog button is tapped, so the system-permission prompt in start()
     * is shown at most until then. Cancelling leaves it false.
     */
    private var alreadySetPermission = false

    override fun getLayoutId(): Int = R.layout.fragment_input

    override fun init() {
        super.init()
    }

    override fun initView() {
        // Handles the two delayed messages. Each one is removed when the step it guards succeeds.
        mHandler = WeakReferenceHandler(context).apply {
            setHandleMessageBack { message ->
                when (message.what) {
                    // No snBean arrived within 30 s of getSn. Setting getSnFail makes the
                    // load-state observer stop scheduling retries.
                    GET_SN_TIMEOUT -> {
                        dismissLoadingDialog()
                        getSnFail = true
                        ToastUtil.showToast(getString(R.string.net_fail), Toast.LENGTH_LONG)
                    }
                    // No device with BLUETOOTH_NAME was seen within 30 s. close() stops the
                    // running BLE scan.
                    SCAN_DEVICE_TIMEOUT -> {
                        Log.e("InputFragment", "扫描设备超时")
                        close()
                        dismissLoadingDialog()
                        ToastUtil.showToast(getString(R.string.progress_1_fail), Toast.LENGTH_LONG)
                    }
                }
            }
        }

        // Only "espbluetooth" selects the BLE path. A missing argument, which leaves null, or the
        // default "" both take the NetConnectFragment path, because contentEquals returns false
        // for them.
        netMethod = arguments?.getString("netMethod", "")

        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.connect_wifi),getString(R.string.select_useful_wifi))

        // Each Fail state retries getSn(deviceMac) 2000 ms later while getSnFail is false. For
        // example, failures at 0 s, 2 s and 4 s repeat until snBean arrives or the 30 s timeout
        // sets getSnFail.
        viewModel.getLoadState().observe(this, Observer {
            if (it is LoadState.Fail && !getSnFail) {
                mHandler?.postDelayed({
                    viewModel.getSn(deviceMac)
                }, 2000)
            }
        })

        // On success the timeout is cancelled, the sn is saved under the "sn" key and the activity
        // moves on.
        viewModel.snBean.observe(this, Observer { snBean ->
            mHandler?.removeMessages(GET_SN_TIMEOUT)
            dismissLoadingDialog()
            SpUtil.set("sn", snBean.sn)
            (activity as WifiNetActivity).jumpToEditNameActivity()
        })

        requireView().findViewById<TextView>(R.id.tv_wifi_name).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_eyes).setOnClickListener(this)

        // Starts empty. Tapping the network name triggers a scan while the list is still empty.
        softApWindow = SoftApPopwindow(activity as Context, ArrayList<ScanResult>(), this)

        wifiManager = WiFiManager.getInstance(activity)
        // Registers the Wi-Fi receivers. isUnRegister = false marks them as registered, and
        // start() or onDestroy releases them once.
        wifiManager.registerBroadcastReceivers(activity)
        isUnRegister = false
        // Results are acted on only while isScanning is true, but the loading dialog is dismissed
        // on every delivery.
        wifiManager.setOnWifiScanResultsListener {scanResults ->
            if (isScanning) {
                isScanning = false
                softApWindow.update(scanResults)
                if (isFirstScan) {
                    isFirstScan = false
                    for (i in 0 until softApWindow.data.size) {
                        val scan = softApWindow.data[i]
                        // The quotes are stripped so that a connected name such as "Home" written
                        // in quotes compares equal to the bare scan.SSID Home. If several entries
                        // match, the last one is kept.
                        val ssid = wifiManager.connectionInfo.ssid.replace("\"".toRegex(), "")
                        if (ssid == scan.SSID) {
                            scanResult = scan
                            requireView().findViewById<TextView>(R.id.tv_wifi_name)?.text = scan.SSID
                        }
                    }
                } else {
                    // Later scans come from a tap on the name, so the fresh list opens as a popup
                    // anchored to it.
                    softApWindow.showPopupWindow(requireView().findViewById(R.id.tv_wifi_name))
                }
            }
            dismissLoadingDialog()
        }

        // Runs the first scan, which only preselects the current network.
        scanWifi()
    }

    /**
     * Returns with a toast if Wi-Fi is off; otherwise it asks for location permission before
     * scanning.
     */
    private fun scanWifi() {
        if (!wifiManager.isWifiEnabled) {
            ToastUtil.showToast(getString(R.string.open_wifi), Toast.LENGTH_SHORT)
            return
        }
        PermissionDialogUtil.showLocationDialog(
            requireContext(),
            "LOCATION_PERMISSION",
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            getString(R.string.permission_title),
            "WiFi配网需要开启定位权限，请您确认授权，否则无法使用该功能"
        ){
            // Only result 1 starts a scan. Result -1 and every other code show a toast and return.
            when (it) {
                -1 -> ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                1 -> {
                    if (!isScanning) {
                        isScanning = true
                        // The blocking loader appears only while no network name is shown yet.
                        // Rescans after a selection run in the background.
                        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_wifi_name).text)) {
                            showLoadingDialog()
                        }
                        wifiManager.startScan()
                    }
                }
                else -> ToastUtil.showToast("请开启定位权限", Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Leaving the screen stops any BLE scan and closes the Blufi client, which aborts
     * provisioning. Queued handler messages stay until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        // 停止界面时，停止扫描返回页面，关闭蓝牙连接操作
        close()
        dismissLoadingDialog()
    }

    /**
     * Detaching the callbacks keeps late GATT events off the destroyed fragment. Clearing the
     * handler drops pending timeouts and queued getSn retries. Wi-Fi receivers that start() has not
     * released yet are released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBlufiClient?.setGattCallback(null)
        mBlufiClient?.setBlufiCallback(null)
        mHandler?.removeCallbacksAndMessages(null)
        if (!isUnRegister) WiFiManager.getInstance(activity).onDestroy(activity)
    }

    /**
     * Records the choice and shows its SSID; a null choice leaves the text empty. It then closes
     * the popup.
     */
    override fun onItemClick(scanResult: ScanResult?) {
        this.scanResult = scanResult
        requireView().findViewById<TextView>(R.id.tv_wifi_name)?.text = scanResult?.SSID
        softApWindow.dismissPopupWindow()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wifi_name -> {
                // With an empty list a scan starts. Because isFirstScan is already false by then,
                // its results open the popup.
                if (null == softApWindow.data || softApWindow.data.size == 0) {
                    scanWifi()
                } else {
                    softApWindow.showPopupWindow(requireView().findViewById(R.id.tv_wifi_name))
                }
            }
            R.id.iv_next -> {
                // Two Wi-Fi permissions for every mode. The BLE path adds BLUETOOTH and
                // BLUETOOTH_ADMIN, plus BLUETOOTH_SCAN and BLUETOOTH_CONNECT on API 31 and above,
                // so the request holds 6 entries there and 4 below it.
                var networkPermission = arrayOf(
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                )
                if ("espbluetooth".contentEquals(netMethod)) {
                    networkPermission += (Manifest.permission.BLUETOOTH)
                    networkPermission += (Manifest.permission.BLUETOOTH_ADMIN)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        networkPermission += (Manifest.permission.BLUETOOTH_SCAN)
                        networkPermission += (Manifest.permission.BLUETOOTH_CONNECT)
                        PermissionDialogUtil.showLocationDialog(
                            requireContext(),
                        "BLUETOOTH_SCAN_PERMISSION",
                            networkPermission,
                        getString(R.string.permission_title),
                        "ESP模式配网需要开启附近设备权限，请您确认授权，否则无法使用该功能"
                        ) {
                            when (it) {
                                -1 -> ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                                1 -> {
                                    start()
                                }
                                else -> ToastUtil.showToast("请开启定位权限", Toast.LENGTH_LONG)
                            }
                        }
                    } else {
                        PermissionDialogUtil.showLocationDialog(
                            requireContext(),
                        "LOCATION_PERMISSION",
                        networkPermission,
                        getString(R.string.permission_title),
                        "ESP模式配网需要您的定位权限，请您确认授权，否则无法使用该功能"
                        ) {
                            when (it) {
                                -1 -> ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                                1 -> {
                                    start()
                                }
                                else -> ToastUtil.showToast("请开启定位权限", Toast.LENGTH_LONG)
                            }
                        }
                    }

                } else {
                    PermissionDialogUtil.showLocationDialog(
                        requireContext(),
                        "WIFI_STATE_PERMISSION",
                        networkPermission,
                        getString(R.string.permission_title),
                        "WiFi模式配网需要切换网络权限，请您确认授权，否则无法使用该功能"
                    ) {
                        // In the Wi-Fi path only result 1 continues; every other result shows the
                        // network-permission toast.
                        if (it == 1) {
                            start()
                        } else {
                            ToastUtil.showToast("请开启网络权限", Toast.LENGTH_LONG)
                        }
                    }

                }
            }
            // The selected state means the password is visible.
            R.id.iv_eyes -> {
                val ivEyes = requireView().findViewById<ImageView>(R.id.iv_eyes)
                ivEyes.isSelected = !ivEyes.isSelected() //切换成待显示状态：显示密码
                val etPsw = requireView().findViewById<EditText>(R.id.et_wifi_psw)
                etPsw.transformationMethod =
                    if (ivEyes.isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                // Puts the cursor back at the end of the text after the transformation is swapped.
                etPsw.setSelection(etPsw.text.length)
            }
        }
    }

    /**
     * Checks, in this order, that a network is chosen, the password length, that Wi-Fi is enabled
     * and the one-time system-permission prompt. Only after all of them does it release the Wi-Fi
     * receivers and branch by netMethod.
     */
    private fun start() {
        if (scanResult == null) {
            ToastUtil.showToast(getString(R.string.input_wifi_name), Toast.LENGTH_LONG)
            return
        }
        val psw = requireView().findViewById<EditText>(R.id.et_wifi_psw).text.toString()
        // An empty password is accepted; otherwise 8 to 32 characters inclusive are allowed. For
        // example, 7 characters are rejected, 8 and 32 pass, and 33 is rejected.
        if (psw.isNotEmpty() && (psw.length < 8 || psw.length > 32)) {
            ToastUtil.showToast(getString(R.string.wifi_psw_error), Toast.LENGTH_SHORT)
            return
        }

        if (!WiFiManager.getInstance(requireContext()).isWifiEnabled) {
            ToastUtil.showToast(getString(R.string.open_wifi), Toast.LENGTH_SHORT)
            return
        }

        // When OSUtils.isMiui() is true, the first tap only shows the dialog and returns. The user
        // must tap next again after pressing either dialog button.
        if (OSUtils.isMiui() && !alreadySetPermission) {
            var dialog = PermissionDialog(requireContext())
            dialog.setContent(getString(R.string.set_wlan_authority_message))
            dialog.setOnCancelListener {
                dialog.dismiss()
            }
            dialog.setAlreadySetClickListener {
                alreadySetPermission = true
                dialog.dismiss()
            }
            dialog.setGoToSetClickListener {
                alreadySetPermission = true
                MiuiUtils.jumpToPermissionsEditorActivity(requireContext())
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // The receivers are released before provisioning so the scan listener goes quiet. The flag
        // stops onDestroy from releasing them a second time.
        if (!isUnRegister) {
            wifiManager.onDestroy(activity)
            isUnRegister = true
        }

        if ("espbluetooth".contentEquals(netMethod)) {
            showLoadingDialog(getString(R.string.net_connecting))
            Log.i("InputFragment", "开始配网")
            // scanResult was checked to be non-null at the top of start().
            espBlufi(scanResult!!.SSID, psw)

        } else {
            showLoadingDialog()

            // Hands the chosen ScanResult as a Parcelable, together with the password, to
            // NetConnectFragment.
            if (activity is WifiNetActivity) {
                val bundle = Bundle()
                bundle.putParcelable("scanResult", scanResult)
                bundle.putString("psw", psw)
                (activity as WifiNetActivity).startToFragment(NetConnectFragment(), bundle)
            }
        }
    }

    /**
     * Translates the result code from scanDevice: -1 means failure and ends loading, 1 carries the
     * device MAC. Every result first releases the BLE scan and client.
     */
    private fun espBlufi(ssid: String, psw: String) {
        scanDevice(ssid, psw) { code, mac ->
            Log.i("InputFragment", "返回结果code:" + code + ",mac=" + mac)
            // close() clears deviceMac, so it must run before the MAC is stored below. With the
            // order swapped, the getSn retries would use null.
            close()
            if(code == -1){
                ToastUtil.showToast(getString(R.string.net_fail), Toast.LENGTH_LONG)
                dismissLoadingDialog()
            } else if(code == 1){
                if (mac != null) {
                    deviceMac = mac
                    getSnFail = false
                    //获取sn
                    viewModel.getSn(mac)

                    // Arms the 30 s getSn timeout, which snBean cancels.
                    mHandler?.sendEmptyMessageDelayed(GET_SN_TIMEOUT, SN_TIMEOUT_TIME)
                } else {
                    ToastUtil.showToast(getString(R.string.esp_mac_empty), Toast.LENGTH_LONG)
                    dismissLoadingDialog()
                }
            }
        }
    }

    private var isUnRegister = false

    /**
     * Gets the BLE scanner on first use and fails with -1 at once if the adapter is disabled. It
     * then scans for BLUETOOTH_NAME and hands the first match to connect().
     */
    private fun scanDevice(ssid: String, pwd: String, callBack: (code: Int, mac: String?) -> Unit) {
        // 不用连接蓝牙，打开就行
        if (mScanner == null) {
            val bluetoothManager = this.context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter =  bluetoothManager.adapter
            mScanner = bluetoothAdapter.bluetoothLeScanner
            //若蓝牙未打开
            if (!bluetoothAdapter.isEnabled) {
                //发现异常就断开
                callBack(-1, null)
                return
            }
        }

        //检测手机是否支持ble蓝牙功能
        if (mScanner == null) {
            //发现异常就断开
            callBack(-1, null)
            return
        }

        // The scan may run for 30 s. A matching device or a scan failure removes this timeout.
        mHandler?.sendEmptyMessageDelayed(SCAN_DEVICE_TIMEOUT, SN_TIMEOUT_TIME)

        // Filtering is by advertised name only. connect() begins with close(), which stops this
        // scan and clears mScanner and scanCallBack.
        scanCallBack = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: android.bluetooth.le.ScanResult) {
                //检测到控制设备
                val device = result.device
                if (device != null) {
                    val name = device.name
                    if (null != name && BLUETOOTH_NAME.contentEquals(name)) {

                        mHandler?.removeMessages(SCAN_DEVICE_TIMEOUT)
                        //连接控制设备
                        Log.i("InputFragment", "搜索到设备，准备连接")
                        connect(ssid, pwd, device,callBack)
                    }
                }
            }

            // Within one batch, only the first matching device is connected; break skips the rest.
            override fun onBatchScanResults(results: MutableList<android.bluetooth.le.ScanResult>) {
                for (result in results) {
                    val device = result.device
                    if(device != null){
                        val name = device.name
                        if (null != name && BLUETOOTH_NAME.contentEquals(name)) {

                            mHandler?.removeMessages(SCAN_DEVICE_TIMEOUT)
                            //连接控制设备
                            Log.i("InputFragment", "搜索到设备，准备连接")
                            connect(ssid, pwd, device,callBack)
                            break
                        }
                    }
                }
            }

            // Any scan error becomes code -1; the errorCode itself is not passed on.
            override fun onScanFailed(errorCode: Int) {
                //发现异常就断开
                mHandler?.removeMessages(SCAN_DEVICE_TIMEOUT)
                callBack(-1, null)
            }
        }
        Log.i("InputFragment", "扫描蓝牙设备")
        // No filter is given, so every advertisement reaches the callback. Low-latency mode finds
        // the device sooner at the cost of more power.
        mScanner?.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallBack)
    }

    /**
     * Releases any previous scan and client, then builds a new BlufiClient with both callbacks set
     * before connect(). The expected order is onGattPrepared, then the MTU request, onMtuChanged,
     * sendWiFi, onPostConfigureParams, and finally the MAC in onReceiveCustomData.
     */
    @SuppressLint("MissingPermission")
    private fun connect(ssid: String, pwd: String, device: BluetoothDevice,callBack: (code: Int, mac: String?) -> Unit) {
        close()

        //连接蓝牙控制设备
        mBlufiClient = BlufiClient(context, device)
        mBlufiClient?.setGattCallback(object : BluetoothGattCallback() {
            //连接状态发生改变
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // A disconnect, clean or not, closes the GATT and reports failure.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close()
                        callBack(-1, null)
                    }
                } else {
                    gatt.close()
                    callBack(-1, null)
                }
            }

            //MTU发生改变
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                // In this fragment sendWiFi is reached only through this callback, so the
                // credentials go out only after MTU negotiation answers, whether it succeeded or
                // not.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sendWiFi(ssid, pwd)
                } else {
                    // Packets fall back to 20 bytes, the default ATT MTU of 23 minus its 3-byte
                    // header, and the credentials go out in them.
                    mBlufiClient?.setPostPackageLengthLimit(20)
                    sendWiFi(ssid, pwd)
                }
            }

            //发现指定GATT服务
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                // A failed discovery only disconnects; the result is reported through the
                // connection-state callback.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect()
                }
            }

            //描述发生写入
            override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor, status: Int) {
                // status is not checked here. Any write to a descriptor other than the
                // notification descriptor of the notification characteristic counts as failure.
                if (descriptor.uuid != BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR || descriptor.characteristic.uuid != BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC) {
                    callBack(-1, null)
                }
            }

            //数据发生写入
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic?, status: Int) {
                // A failed write disconnects, which then reaches onConnectionStateChange.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect()
                }
            }
        })

        //连接相关的操作
        mBlufiClient?.setBlufiCallback(object : BlufiCallback() {
            //GATT服务和读写特性已准备好
            override fun onGattPrepared(client: BlufiClient?, gatt: BluetoothGatt, service: BluetoothGattService?,
                                        writeChar: BluetoothGattCharacteristic?, notifyChar: BluetoothGattCharacteristic?) {
                // The service, write characteristic and notify characteristic are each required. A
                // missing one disconnects and reports -1.
                if (service == null) {
                    gatt.disconnect()
                    callBack(-1, null)
                    return
                }
                if (writeChar == null) {
                    gatt.disconnect()
                    callBack(-1, null)
                    return
                }
                if (notifyChar == null) {
                    gatt.disconnect()
                    callBack(-1, null)
                    return
                }
                // A request that cannot be issued reports -1 without disconnecting; the close() in
                // espBlufi then releases the client.
                if(!gatt.requestMtu(512)){
                    callBack(-1, null)
                }
            }

            //配置参数已下发
            @SuppressLint("MissingPermission")
            override fun onPostConfigureParams(client: BlufiClient?, status: Int) {
                // Only failure is reported here. On success the flow waits for the device to send
                // its MAC.
                if (status != STATUS_SUCCESS) {
                    callBack(-1, null)
                }
            }

            // This status response is only logged and does not affect the result.
            override fun onDeviceStatusResponse(client: BlufiClient?, status: Int, response: BlufiStatusResponse) {
                if (status == STATUS_SUCCESS) {
                    val msg = String.format("Receive device status response:\n%s", response.generateValidInfo())
                    Log.i("DBZ", msg)
                } else {
                    Log.i("DBZ", "Device status response error, code=" + status)
                }
            }

            //响应自定义数据 mac
            override fun onReceiveCustomData(client: BlufiClient?, status: Int, data: ByteArray?) {
                // Takes the text after the first colon. For example, "mac:12:34" gives "12:34",
                // and text without a colon is returned whole because indexOf gives -1. Data
                // containing neither "MAC" nor "mac" triggers no callback.
                if (status == STATUS_SUCCESS) {
                    val customStr = String(data!!)
                    if (customStr.contains("MAC") || customStr.contains("mac")) {
                        val macIndex = customStr.indexOf(":")
                        val mac = customStr.substring(macIndex + 1)
                        callBack(1, mac)
                    }
                } else {
                    callBack(-1, null)
                }
            }

            //设备WiFi扫描结果
            override fun onDeviceScanResult(client: BlufiClient, status: Int, results: List<BlufiScanResult>?) {
                if (status == STATUS_SUCCESS) {
                    Log.i("DBZ", "Receive device scan result")
                } else {
                    Log.i("DBZ", "Device scan result error, code=" + status)
                }
            }

            // Any Blufi error ends provisioning with -1.
            override fun onError(client: BlufiClient, errCode: Int) {
                callBack(-1, null)
            }
        })
        // Uses the same 30 s value as the other timeouts, as the GATT write timeout.
        mBlufiClient?.setGattWriteTimeout(SN_TIMEOUT_TIME)

        mBlufiClient?.connect()
    }

    /**
     * Configures station mode with the SSID encoded by toByteArray's default UTF-8 and the
     * password as a string. The transfer result arrives in onPostConfigureParams.
     */
    @SuppressLint("MissingPermission")
    internal fun sendWiFi(ssid: String, pwd: String) {
        val params = BlufiConfigureParams()
        params.opMode = BlufiParameter.OP_MODE_STA
        params.staSSIDBytes = ssid.toByteArray()
        params.staPassword = pwd
        mBlufiClient?.configure(params)
    }

    /**
     * Can be called repeatedly, since each part is released only when non-null. Clearing mScanner
     * makes the next scanDevice fetch the scanner and check the adapter again.
     */
    @SuppressLint("MissingPermission")
    private fun close() {
        deviceMac = null
        if (mScanner != null && scanCallBack != null) {
            Log.i("InputFragment", "停止蓝牙扫描")
            mScanner!!.stopScan(scanCallBack)
            scanCallBack = null
            mScanner = null
        }
        if (mBlufiClient != null) {
            Log.i("InputFragment", "关闭蓝牙")
            mBlufiClient!!.close()
            mBlufiClient = null
        }
    }


    /**
     * Tells the base fragment which ViewModel to create; that instance backs viewModel.getSn and
     * snBean.
     */
    override fun setVMClass(): Class<GetSnViewModel> {
        return GetSnViewModel::class.java
    }
}
