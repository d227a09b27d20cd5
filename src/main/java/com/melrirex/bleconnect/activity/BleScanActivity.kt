/*
 * Lets the user scan for nearby BLE devices, pick one, connect to it, and wait for the device to
 * report its serial number before asking the view model whether that device is known and of the
 * expected type. initView reads the intent extras and runs the permission dialogs. Once permission
 * is granted and Bluetooth is on, initBottom builds the list and starts scanBle, and tapping
 * tv_next cancels the scan and calls connect. On GATT success, startCountDown starts a 20 s
 * timeout and, 3 s later, the handler's serial-number poll. The GET_SERIAL_NUMBER_FROM_BLE event
 * stops both and calls findDevice, and checkDeviceResponse routes the result. A GATT failure or
 * the timeout ends in connectFailed, which shows a single reused dialog whose result may trigger a
 * rescan.
 */
package com.melrirex.bleconnect.activity

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.toPx
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.utils.printNoNull
import com.melrirex.base.widget.DividerDecoration
import com.melrirex.bleconnect.R
import com.melrirex.bleconnect.adapter.ScanBleListAdapter
import com.melrirex.bleconnect.dialog.ConnectFailedDialog
import com.melrirex.bleconnect.viewmodel.BleScanViewModel
import com.melrirex.supper.basecommon.bean.BleDeviceBean
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.util.userId as loginUserId // Context has a hidden getUserId() that a plain call would reach
import com.melrirex.supper.basecommon.util.getUserToken
import kotlinx.android.synthetic.main.activity_ble_scan2.*

class BleScanActivity : BaseViewModelActivity<BleScanViewModel>() {
    private lateinit var adapter: ScanBleListAdapter
    // Index into adapter.data of the checked row, or -1 when none. It is reset to -1 on refresh,
    // and tv_next and tv_list_title ignore taps while it is -1.
    private var selectPosition = -1
    // Set only in refresh, and only used there for logging.
    private var lastScanTime = 0L
    private var typeCode: String = ""
    private var typeName: String = ""
    private var h5Path: String = ""
    private var id: Int = 0
    // Holds the MAC of the connected device, set in onConnectSuccess, and sent to modifyDevice as
    // the UUID when reconnecting.
    var androidUUID = ""
    private var deviceId: Int = 0
    private var connectFailedDialog: ConnectFailedDialog? = null
    // True from scanBle until onScanFinished or cancelScan; tv_refresh ignores taps while it is
    // set.
    private var isScanning = false
    // Chooses what a matching device leads to: update the existing record and open the web page,
    // or open the naming screen.
    private var isReconnect = false

    override fun getLayoutId(): Int {
        return R.layout.activity_ble_scan2
    }

    override fun initView() {
        super.initView()
        backIv.setOnClickListener {
            finish()
        }
        // scanBle's callback posts these two events; observing them with this activity as owner
        // ties the animation to its lifecycle.
        LiveEventBus.get("开始扫描蓝牙", String::class.java).observe(this) {
            animationAction(true)
        }
        LiveEventBus.get("停止扫描蓝牙", String::class.java).observe(this) {
            animationAction(false)
        }
        LiveEventBus.get("GET_SERIAL_NUMBER_FROM_BLE", String::class.java).observe(this) {
            // Tied to this screen's lifecycle; it only acts while this activity is on top. It
            // cancels the timeout before asking the view model to look up the device.
            if (CommonUtil.isActivityTop(BleScanActivity::class.java, this)) {
                dismissLoadingDialog()
                countDownTimer?.cancel()
                countDownTimer = null
                viewModel.findDevice()
                mHandler.removeMessages(GET_SERIAL_NUMBER)
            }

        }
        // findDevice 1 means the device is known; it then goes on only if its type code equals the
        // one passed in. A mismatch with an empty typeCode does nothing. findDevice 0 means it is
        // not registered, and other values are ignored. Both error branches stop indications and
        // drop every BLE connection.
        viewModel.checkDeviceResponse.observe(this) {
            if (it.findDevice == 1) {
                Log.e("BleScanActivity", "typecode=$typeCode")
                Log.e("BleScanActivity", "it.deviceTypeCode=${it.deviceTypeCode}")
                if (typeCode == it.deviceTypeCode) {
                    if (isReconnect) {
                        viewModel.modifyDevice(deviceId, androidUUID, id)
                        // The page URL is h5Path plus query parameters for the user id, the
                        // expected type code, the serial number held in DataManager and the token,
                        // so h5Path is expected to have no query string of its own.
                        ARouter.getInstance().build("/common/activity_web")
                            .withString("url", h5Path + "?userid=$loginUserId&typecode=$typeCode&sn=${DataManager.getInstance().serialNumber}&token=${getUserToken()}")
                            .withBoolean("backToHome", true).navigation()
                    } else {
                        ARouter.getInstance().build("/wifiNet/activity/editName").withString("h5Path", h5Path)
                            .withString("typeName", typeName).navigation()
                    }

                } else {
                    if (!TextUtils.isEmpty(typeCode)) {
                        Log.e("home", "设备型号错误")
                        ToastUtils.showShort(getString(R.string.type_code_error))
                        BleTransferController.INSTANCE.stopIndicate()
                        BleManager.getInstance().disconnectAllDevice()
                    }
                }
            } else if (it.findDevice == 0) {
                Log.e("home", "设备未入库${DataManager.getInstance().serialNumber}")
                ToastUtils.showShort(getString(R.string.not_found_device))
                BleTransferController.INSTANCE.stopIndicate()
                BleManager.getInstance().disconnectAllDevice()
            }
        }
        // Re-posts each UUID the view model reports on the bus under MODIFY_DEVICE_UUID_SUCCESS.
        viewModel.deviceUUID.observe(this) {
            LiveEventBus.get<String>("MODIFY_DEVICE_UUID_SUCCESS").post(it)
        }
        // Missing string extras become empty and missing ints become 0. An empty typeCode never
        // matches a real device type, so such a device is silently not accepted.
        typeCode = intent.getStringExtra("typeCode").orEmpty()
        typeName = intent.getStringExtra("typeName").orEmpty()
        isReconnect = intent.getBooleanExtra("isReconnect", false)
        h5Path = intent.getStringExtra("h5Path").orEmpty()
        id = intent.getIntExtra("id", 0)
        deviceId = intent.getIntExtra("deviceId", 0)
        tv_title.text = typeName
        val permissions =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        val title = getString(R.string.permission_title)
        // The callback result -1 shows a hint to open settings, 1 continues, and any other value
        // closes the screen. On API 31 and above, a second dialog must also succeed before the
        // list is built.
        PermissionDialogUtil.showLocationDialog(this, "BLUETOOTH_PERMISSION", permissions, title, "蓝牙配网需要您的定位权限，请您确认授权，否则无法使用该功能", { permission ->
            when (permission) {
                -1 -> {
                    ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                }
                1 -> {
                    // Android 12+ also needs the nearby-devices permissions
                    if (Build.VERSION.SDK_INT >= 31) {
                        // Six permissions in all: the original four plus BLUETOOTH_SCAN and
                        // BLUETOOTH_CONNECT.
                        val permissionsS = permissions + arrayOf(Manifest.permission.BLUETOOTH_SCAN) + arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
                        PermissionDialogUtil.showLocationDialog(
                            this@BleScanActivity, "BLUETOOTH_SCAN_PERMISSION",
                            permissionsS, getString(R.string.permission_title), "蓝牙配网需要搜索附近设备权限，请您确认授权，否则无法使用该功能"
                        ) { permissionT ->
                            when (permissionT) {
                                -1 -> {
                                    ToastUtil.showToast("请前往系统设置中开启附近设备权限", Toast.LENGTH_LONG)
                                }
                                1 -> {
                                    // If Bluetooth is off at this point, initBottom is not run, so
                                    // the list, the scan and the button listeners are not set up
                                    // on this screen.
                                    if (!BleManager.getInstance().isBlueEnable) {
                                        ToastUtils.showShort(R.string.please_open_ble)
                                        return@showLocationDialog
                                    }
                                    initBottom()
                                }
                                else -> {
                                    ToastUtil.showToast("请开启附近设备权限", Toast.LENGTH_LONG)
                                }
                            }
                        }
                    } else {
                        if (!BleManager.getInstance().isBlueEnable) {
                            ToastUtils.showShort(R.string.please_open_ble)
                            return@showLocationDialog
                        }
                        initBottom()
                    }
                }
                else -> {
                    finish()
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the scan animation.
        animationAction(false)
        // The serial-number poll and the timeout end with the screen.
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
    }

    // scanIv's background must be an AnimationDrawable, or the cast throws.
    private fun animationAction(start: Boolean) {
        if (start) {
            (scanIv.background as AnimationDrawable).start()
        } else {
            (scanIv.background as AnimationDrawable).stop()
        }
    }

    // Creates the lateinit adapter that scanBle, connect and refresh all read, so none of them may
    // run before this method.
    private fun initBottom() {
        adapter = ScanBleListAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            val mac = adapter.data[position].mac.printNoNull()
            // Rows without a MAC cannot be selected, because connect needs the MAC.
            if (mac.isEmpty()) {
                ToastUtils.showShort(getString(R.string.device_no_mac))
                return@setOnItemClickListener
            }
            // Keeps at most one check mark visible by hiding the previous row's mark. The safe
            // calls skip rows whose view is not available.
            if (selectPosition != -1) {
                adapter.getViewByPosition(selectPosition, R.id.iv_select)?.visibility = View.INVISIBLE
            }
            adapter.getViewByPosition(position, R.id.iv_select)?.visibility = View.VISIBLE
            selectPosition = position
            tv_next.visibility = View.VISIBLE
        }
        bleRv?.apply {
            adapter = this@BleScanActivity.adapter
            layoutManager = LinearLayoutManager(this@BleScanActivity)
            addItemDecoration(DividerDecoration(Color.parseColor("#EDEFF4"), 1.toPx))
        }
        scanBle()
        tv_next.setOnClickListener {
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            if (selectPosition == -1) return@setOnClickListener
            cancelScan()
            connect()
        }
        // Stops the scan once a device is chosen, without connecting.
        tv_list_title.setOnClickListener {
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            if (selectPosition == -1) return@setOnClickListener
            cancelScan()
        }
        // Rescans only when no scan is running, location services are on and Bluetooth is on. It
        // clears the selection because refresh empties the list the index points into.
        tv_refresh.setOnClickListener {
            if (isScanning) return@setOnClickListener
            if (!CommonUtil.isOPenGPS(this)) {
                ToastUtils.showShort(getString(R.string.open_locate_before_use_ble))
                return@setOnClickListener
            }
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            selectPosition = -1
            refresh()
        }
    }

    private fun scanBle() {
        isScanning = true
        tv_refresh.text = getString(R.string.scanning2)
        // Enables logging, passes 2 and 5000 to setReConnectCount, and sets a 5000 ms operation
        // timeout before each scan.
        BleManager.getInstance().enableLog(true).setReConnectCount(2, 5000).setOperateTimeout(5000)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                isScanning = false
                tv_refresh.text = getString(R.string.refresh)
                LiveEventBus.get("停止扫描蓝牙", String::class.java).post("停止扫描蓝牙")

            }

            override fun onScanStarted(success: Boolean) {
                LiveEventBus.get("开始扫描蓝牙", String::class.java).post("开始扫描蓝牙")
            }

            // Only devices reporting both a device and a name are listed. This method appends a
            // new row for each report, so a device reported more than once gets more than one row.
            override fun onScanning(bleDevice: BleDevice) {
                if (bleDevice.device != null && bleDevice.name != null) {
                    adapter.addData(BleDeviceBean().also {
                        it.mac = bleDevice.mac
                        it.bleName = bleDevice.name
                    })
                }
            }
        })
    }

    // Needs a selected row and a non-empty list; otherwise it shows a hint or returns silently.
    private fun connect() {
        if (selectPosition == -1) {
            ToastUtils.showShort(activity.getString(R.string.choose_ble_first))
            return
        }
        if (adapter.data.size == 0) {
            return
        }
        // Clears the previous session first. Emptying serialNumber here lets the handler poll and
        // the timeout in connectFailed treat the new device as not yet answered.
        BleTransferController.INSTANCE.stopIndicate()
        DataManager.getInstance().serialNumber = ""
        BleManager.getInstance().disconnectAllDevice()
        DataManager.getInstance().clearBle()
        showLoadingDialog()
        // The GATT connect runs 1000 ms later. selectPosition is read when the delay fires, not
        // when the tap happened.
        tv_title.postDelayed({
            BleManager.getInstance().connect(adapter.data[selectPosition].mac, object : BleGattCallback() {
                override fun onStartConnect() {
                    showLoadingDialog(false)
                }

                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    LogUtils.e("BleScanActivity", "连接蓝牙---onConnectFail---" + exception?.description)
                    dismissLoadingDialog()
                    Log.e("home", "连接蓝牙失败" + exception?.description)
                    connectFailed(true)
                }

                override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                    LogUtils.e("BleScanActivity", "连接蓝牙---onConnectSuccess---")
                    Log.e("home", "连接蓝牙---onConnectSuccess---")
                    dismissLoadingDialog()
                    DataManager.getInstance().bleDevice = bleDevice
                    androidUUID = bleDevice!!.mac
                    // Indications are opened before the timeout starts; the serial number comes
                    // back as the GET_SERIAL_NUMBER_FROM_BLE event.
                    BleTransferController.INSTANCE.openBleIndicate()
                    startCountDown()

                }

                // Closes the GATT and clears the shared BLE state in DataManager, whether the
                // disconnect was active or not.
                override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                    LogUtils.e("BleScanActivity", "连接蓝牙---onDisConnected---")
                    Log.e("home", "连接蓝牙---onDisConnected--isActiveDisConnected=-$isActiveDisConnected status =$status")
                    dismissLoadingDialog()
                    gatt?.disconnect()
                    gatt?.close()
                    DataManager.getInstance().clearBle()
                }
            })
        }, 1000)
    }

    // Cancels any scan, empties the list, scans again and records the time of this refresh.
    private fun refresh() {
        cancelScan()
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        scanBle()
        lastScanTime = System.currentTimeMillis()
        Log.e("时间差", "lastScanTime: $lastScanTime")
    }

    // Resets the flag and the label so tv_refresh accepts taps again.
    private fun cancelScan() {
        BleManager.getInstance().cancelScan()
        isScanning = false
        tv_refresh.text = getString(R.string.refresh)
    }

    override fun setVMClass(): Class<BleScanViewModel> {
        return BleScanViewModel::class.java
    }

    companion object {
        /**
         * GET_SERIAL_NUMBER is the handler's message code; BLE_TIME_OUT is 20000 ms.
         */
        private const val GET_SERIAL_NUMBER = 1001
        private const val TAG = "BleScanActivity"
        private const val BLE_TIME_OUT = 20000
    }

    // The timer does nothing on its 500 ms ticks and calls connectFailed(false) after 20000 ms.
    // The first request goes out 3000 ms after connecting, then one every 3000 ms, so a silent
    // device gets requests at about 3, 6, 9, 12, 15 and 18 s before the timeout fires.
    fun startCountDown() {
        showLoadingDialog()
        countDownTimer = object : CountDownTimer(BLE_TIME_OUT.toLong(), 500) {
            override fun onTick(p0: Long) {}
            override fun onFinish() {
                connectFailed(false)
            }
        }.start()
        showLoadingDialog(false)
        mHandler.postDelayed({
            mHandler.sendEmptyMessage(GET_SERIAL_NUMBER)
        }, 3000)
    }

    // Shows the loading dialog, then sends the same request command from a background thread after
    // a 2000 ms sleep.
    fun getSerialNumber() {
        showLoadingDialog()
        Thread {
            Thread.sleep(2000)
            BleTransferController.INSTANCE.sendCommand("7BA60021")
        }.start()

    }

    // Set by startCountDown. It is cancelled and nulled when the serial number arrives, nulled in
    // connectFailed, and cancelled in onDestroy.
    private var countDownTimer: CountDownTimer? = null

    // Keeps requesting the serial number every 3 s until the device has reported it
    private var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each message sends one request and schedules the next, but only while serialNumber is
        // empty. Once the device has answered, the chain stops on its own, even if the message was
        // not removed.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                GET_SERIAL_NUMBER -> {
                    if (DataManager.getInstance().serialNumber.isNullOrEmpty()) {
                        Log.e("home", "请求序列号")
                        BleTransferController.INSTANCE.sendCommand("7BA60021")
                        postDelayed({
                            sendEmptyMessage(GET_SERIAL_NUMBER)
                        }, 3000)
                    }
                }
            }
        }
    }

    // A true gattFailed means the GATT connection failed and the dialog always shows. A false one
    // means the timeout expired and is ignored once a serial number exists.
    fun connectFailed(gattFailed: Boolean) {
        if (!gattFailed) {
            if (!DataManager.getInstance().serialNumber.isNullOrEmpty()) {
                return
            }
        }
        LogUtils.e("onConnectSuccess ---连接设备---连接成功---获取序列号超时")
        // Built once and reused, so listeners are not added twice. Any text tap drops every
        // connection, and tap 0 also opens ReasonActivity with request code 0. OK dismisses the
        // dialog and disconnects.
        if (connectFailedDialog == null) {
            connectFailedDialog = ConnectFailedDialog(this)
            connectFailedDialog?.apply {
                setOnTextClickListener {
                    BleManager.getInstance().disconnectAllDevice()
                    if (it == 0) {
                        startActivityForResult(Intent(this@BleScanActivity, ReasonActivity::class.java), 0)
                    }
                }
                setOkClickListener {
                    dismiss()
                    BleManager.getInstance().disconnectAllDevice()
                    Log.e("home", "disconnectAllDevice")
                }
            }
        }
        if (!connectFailedDialog!!.isShowing) {
            connectFailedDialog!!.show()
        }
        // Drops the timer reference; the timer itself has already finished or is still running
        // when this is reached from a GATT failure.
        countDownTimer = null
        dismissLoadingDialog()
    }

    // ReasonActivity is only started from the dialog, so the dialog exists here. A rescan result
    // closes the dialog and clicks tv_refresh, which applies the same scan checks as a tap.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val rescan = data?.getBooleanExtra("rescan", false)
        if (rescan != null && rescan) {
            if (connectFailedDialog!!.isShowing) {
                connectFailedDialog!!.dismiss()
            }
            tv_refresh.performClick()
        }
    }

    override fun onStop() {
        super.onStop()
        // Any scan stops when the screen is no longer visible, and the user must tap refresh to
        // scan again.
        cancelScan()
    }
}
