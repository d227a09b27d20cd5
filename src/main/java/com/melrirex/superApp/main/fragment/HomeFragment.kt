/*
 * Shows the signed-in user's devices in a two-column grid and opens each device's web control page
 * in a way that depends on its network method. Device lists, connection status and device checks
 * arrive through HomeDeviceViewModel LiveData, and LiveEventBus events trigger reloads. A long
 * press enters an edit mode, where selectDevices drives rename and delete. For Bluetooth, the item
 * click runs permission dialogs, then itemClickBluetooth, then connect, then startCountDown, while
 * mHandler polls for a serial number. The GET_SERIAL_NUMBER_FROM_BLE event ends the wait and calls
 * findDevice, and checkDeviceResponse then opens the page using typeCode and h5Path, which must be
 * set before connecting.
 */
package com.melrirex.superApp.main.fragment

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.toPx
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DividerGridItemDecoration
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.activity.DeviceAllActivity
import com.melrirex.superApp.main.activity.MainActivity
import com.melrirex.superApp.main.adapter.UserDeviceAdapter
import com.melrirex.superApp.main.bean.DeviceDeleteBean
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.superApp.main.viewmodel.HomeDeviceViewModel
import com.melrirex.superApp.main.widget.DeviceNameDialog
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.util.userId
import com.melrirex.supper.basecommon.util.userToken
import com.melrirex.supper.basecommon.widget.ConfirmDialog
import com.melrirex.supper.basecommon.widget.QrcodeDialog
import com.melrirex.supper.basecommon.widget.ReconnectionBleDialog
import com.melrirex.supper.basecommon.widget.ReconnectionDialog
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.fragment_main.*

class HomeFragment : BaseViewModelFragment<HomeDeviceViewModel>(), View.OnClickListener {

    // Holds the displayed device list. Its isShowEdit flag decides whether an item click opens a
    // device or is ignored for selection.
    private var adapter = UserDeviceAdapter()
    // Devices checked in edit mode. The check-change listener fills it without duplicates,
    // hideMenu empties it, and its size enables the rename and delete buttons.
    private val selectDevices = arrayListOf<UserDeviceBean>()
    // Set by itemClickWifi or itemClickQrCode before their connectStatus observer reads it.
    // Reading it before either call throws UninitializedPropertyAccessException.
    private lateinit var udb: UserDeviceBean
    // A new dialog is built each time a wifi device of the user's own comes back offline.
    private lateinit var reconnectionDialog: ReconnectionDialog
    private var curClickPosition = 0
    // Makes MainActivity.checkUpdate run only on the first onResume of this fragment instance.
    private var checkUpdate = false
    // Becomes true once a device list arrives, so setState skips reloading on later resumes. The
    // log_out event sets it back to false, so the next resume reloads.
    private var dataComplete = false;
    // Built lazily on the first rename and reused afterwards.
    private var deviceNameDialog: DeviceNameDialog? = null

    /**
     * 蓝牙连接失败弹窗
     */
    private var reconnectionBleDialog: ReconnectionBleDialog? = null
    companion object {
        /**
         * What of the handler message that re-requests the serial number until one is stored.
         */
        private const val GET_SERIAL_NUMBER = 1001
        /**
         * Total milliseconds to wait for a serial number after a Bluetooth connection succeeds.
         */
        private const val BLE_TIME_OUT = 13000
    }

    // Timeout timer of the current serial-number wait. It is nulled when the number arrives or the
    // wait times out.
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    // Wires the click listeners, the grid and the adapter callbacks, then subscribes to the view
    // model and bus events for the life of this fragment.
    override fun initView() {
        tv_login.setOnClickListener(this)
        iv_add.setOnClickListener(this)
        iv_scan.setOnClickListener(this)
        tv_add_device.setOnClickListener(this)
        tv_exit.setOnClickListener(this)
        tv_all_select.setOnClickListener(this)
        tv_rename.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        swipe_refresh_device.setOnRefreshListener {
            // The spinner is stopped at once. The reloaded list shows up through the userDevices
            // observer.
            swipe_refresh_device.isRefreshing = false
            viewModel.getUserDevice()
        }

        rv_device.layoutManager = GridLayoutManager(context, 2)
        rv_device.setHasFixedSize(true);
        // Drops the divider left by an earlier call. Otherwise a recreated view would stack one
        // more 20px divider on each pass.
        if (rv_device.itemDecorationCount > 0) {
            rv_device.removeItemDecorationAt(0)
        }
        rv_device.addItemDecoration(
            DividerGridItemDecoration(
                2, 20.toPx, 20.toPx, false
            )
        )

        rv_device.adapter = adapter
        // A long press turns on edit mode and checks the pressed item. Returning true consumes the
        // gesture, so no item click follows.
        adapter.setOnItemLongClickListener { _, _, position ->
            adapter.isShowEdit = true
            showMenu()
            adapter.check(position, true)
            true
        }
        adapter.setOnCheckChangeListener(object : UserDeviceAdapter.OnCbCheckChangeListener {
            override fun onCheckChange(isChecked: Boolean, item: UserDeviceBean) {
                if (isChecked) {
                    if (!selectDevices.contains(item)){
                        selectDevices.add(item)
                    }
                } else {
                    selectDevices.remove(item)
                }
                var str = ""
                for (device in selectDevices) {
                    str += "${device.id}".plus(",")
                }
                // Rename needs exactly one selected device whose quoteUserDeviceId is null. For
                // example, two selected devices enable delete but disable rename.
                tv_delete.isEnabled = selectDevices.isNotEmpty()
                tv_rename.isEnabled = selectDevices.size == 1&& selectDevices[0].quoteUserDeviceId == null
            }
        })
        // Only requests the QR code. The downloadQrCode observer shows the result.
        adapter.setOnQrcodeListener(object: UserDeviceAdapter.OnQrcodeListener{
            override fun onQrcodeClick(bean: UserDeviceBean) {
                viewModel .downloadQrCode(bean.sn,bean.typeCode)
            }

        } )
        // Item clicks are ignored in edit mode, and also when the network is down or the device
        // has enable 0 with a quoteUserDeviceId set. Otherwise the click is dispatched by
        // netMethod, and any netMethod value other than the three listed does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.isShowEdit) {
                return@setOnItemClickListener
            }
            if (!isNetworkAvailable(requireContext())) {
                ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
                return@setOnItemClickListener
            }
            curClickPosition = position
            val bean = adapter.data[position]
            if (bean.enable == 0 && bean.quoteUserDeviceId != null) {
                ToastUtil.showToast(getString(R.string.device_disable), Toast.LENGTH_SHORT)
                return@setOnItemClickListener
            }
            when (bean.netMethod) {
                "bluetooth" -> {
                    if (!BleManager.getInstance().isBlueEnable) {
                        ToastUtil.showToast(getString(R.string.please_open_ble), Toast.LENGTH_SHORT)
                        Log.e("home", "setOnItemClickListener please_ ")
                        return@setOnItemClickListener
                    }

                    // Declared var because on API 31 and higher the second dialog asks for this
                    // list plus BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
                    var permission: Array<String> = arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                    )
                    PermissionDialogUtil.showLocationDialog(
                        requireContext(),
                        "BLUETOOTH_PERMISSION",
                        permission,
                        requireContext().getString(R.string.permission_title),
                        "该设备使用蓝牙通信需要您的定位权限，请您确认授权，否则无法使用该功能"
                    ) {
                        // A result of 1 proceeds, -1 shows a toast pointing to system settings,
                        // and any other value shows a denial toast.
                        when (it) {
                            1 -> {
                                // On API 31 and higher, connecting only starts after the second
                                // dialog grants the scan and connect permissions as well.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    permission = permission.plus(Manifest.permission.BLUETOOTH_SCAN)+
                                            Manifest.permission.BLUETOOTH_CONNECT
                                    PermissionDialogUtil.showLocationDialog(
                                        requireContext(),
                                        "BLUETOOTH_SCAN_PERMISSION",
                                        permission,
                                        requireContext().getString(R.string.permission_title),
                                        "该设备使用蓝牙通信需要搜索附近设备权限，请您确认授权，否则无法使用该功能"
                                    ) {
                                        when (it) {
                                            1 -> {
                                                // Stored before connecting because the
                                                // checkDeviceResponse observer compares typeCode
                                                // with the device's reported code and builds the
                                                // page URL from h5Path.
                                                typeCode = bean.typeCode
                                                h5Path = bean.h5Path
                                                itemClickBluetooth(bean)
                                            }
                                            -1 -> {
                                                ToastUtil.showToast("请前往系统设置中开启附近设备权限",
                                                    1)
                                            }
                                            else -> {
                                                ToastUtil.showToast("请开启附近设备权限",
                                                    1)
                                            }
                                        }
                                    }
                                }else{
                                    typeCode = bean.typeCode
                                    h5Path = bean.h5Path
                                    itemClickBluetooth(bean)
                                }
                            }
                            -1 -> {
                                ToastUtil.showToast("请前往系统设置中开启定位权限",
                                    1)
                            }
                            else -> {
                                ToastUtil.showToast(requireContext().resources.getString(R.string.ble_permission_denied),
                                    1)
                            }
                        }
                    }
                }
                "wifi" -> itemClickWifi(bean, position)
                "qrcode" -> itemClickQrCode(bean, position)
            }
        }
        stateObserver(true)
        // Replaces the whole list and marks the data as loaded. An empty list shows the no-device
        // group and a count of "(0)", and a non-empty list shows the grid with its size.
        viewModel.userDevices.observe(this) {
            adapter.data.clear()
            adapter.addData(it)
            adapter.notifyDataSetChanged()
            dataComplete = true
            if (adapter.data.isEmpty()) {
                group_no_device.visibility= View.VISIBLE
                tv_device_num.text = "(0)"
            }else {
                swipe_refresh_device?.visibility= View.VISIBLE
                rv_device.visibility = View.VISIBLE;
                group_no_device.visibility = View.GONE
                tv_device_num.text = "(${adapter.data.size})"
                }
            // Stores every serial number followed by a semicolon. For example, devices A1 and B2
            // are stored as "A1;B2;", and an empty list stores "".
            var sn=""
            if(it.size>0){
                for (device in it) {
                    sn +=device.sn+";"
                }
            }
            SpUtil.set("all_my_sn", sn)
        }
        //二维码弹出窗口展示
        viewModel.downloadQrCode.observe(this){it->

            QrcodeDialog(context = requireContext(),it.qrCodePath).show()

        }
        viewModel.getSentence("ihoco", null)
        // A successful rename leaves edit mode and reloads the list.
        viewModel.deviceName.observe(this, {
            hideMenu()
            viewModel.getUserDevice()
        })

        viewModel.sentence.observe(this) {
            tv_home_tip.text = it?.content
        }
        // Both this event and MODIFY_DEVICE_UUID_SUCCESS just reload the device list from the
        // server.
        LiveEventBus
            .get<String>("get_user_device", String::class.java)
            .observe(this) {
                viewModel.getUserDevice()
            }
        // A serial number has arrived. It is handled only while MainActivity is the top activity:
        // the timeout is cancelled, polling stops, and findDevice is called, whose answer reaches
        // checkDeviceResponse.
        LiveEventBus
            .get<String>("GET_SERIAL_NUMBER_FROM_BLE", String::class.java)
            .observe(viewLifecycleOwner) {
                if (CommonUtil.isActivityTop(MainActivity::class.java,requireActivity())) {
                    countDownTimer?.cancel()
                    countDownTimer = null
                    viewModel.findDevice()
                    mHandler.removeMessages(GET_SERIAL_NUMBER)
                    dismissLoadingDialog()
                }
            }
        LiveEventBus
            .get<String>("MODIFY_DEVICE_UUID_SUCCESS", String::class.java)
            .observe(this, {
                viewModel.getUserDevice()
            })
        LiveEventBus
            .get<String>("log_out", String::class.java).observe(this, {
                dataComplete = false
            })

        // When findDevice is 1 and the type codes match, the web page opens with the stored serial
        // number and backToHome set. A mismatch disconnects only if typeCode is non-empty, so an
        // empty typeCode does nothing. When findDevice is 0, the device is disconnected with a
        // not-found toast, and any other value is ignored.
        viewModel.checkDeviceResponse.observe(viewLifecycleOwner) {
            if (it.findDevice == 1) {
                if (typeCode == it.deviceTypeCode) {
                    ARouter.getInstance()
                        .build("/common/activity_web")
                        .withString(
                            "url", "$h5Path?userid=$userId&typecode=$typeCode&sn=${DataManager.getInstance().serialNumber}&token=$userToken"
                        )
                        .withBoolean("backToHome", true)
                        .navigation()
                } else {
                    if (!TextUtils.isEmpty(typeCode)) {
                        Log.e("home","typeCode=$typeCode"+"--"+"it.deviceTypeCode${it.deviceTypeCode}")
                        ToastUtil.showToast(getString(R.string.type_code_error), Toast.LENGTH_LONG)
                        BleTransferController.INSTANCE.stopIndicate()
                        BleManager.getInstance().disconnectAllDevice()
                    }
                }
            } else if (it.findDevice == 0) {
                ToastUtil.showToast(getString(R.string.not_found_device), Toast.LENGTH_LONG)
                BleTransferController.INSTANCE.stopIndicate()
                BleManager.getInstance().disconnectAllDevice()
            }
        }
    }

    override fun init() {
        super.init()
        savePageVent("HomeFragment")
    }

    override fun onResume() {
        super.onResume()
        // setState runs on every resume, so logging in or out elsewhere is reflected when the user
        // returns.
        setState()
        // 进入app即检查更新（之后在onResume中不在检查）
        if (!checkUpdate) {
            (requireActivity() as MainActivity).checkUpdate()
            checkUpdate = true

        }
        // The root view must be focused to receive key events. A back release while the edit bar
        // is visible closes edit mode and consumes the key, and otherwise returning false lets the
        // activity handle back.
        view?.apply {
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.action == KeyEvent.ACTION_UP &&
                    group_top.visibility == View.VISIBLE
                ) {
                    hideMenu()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
        // Stops the indication and drops every Bluetooth connection.
        btn_test.setOnClickListener {
            BleTransferController.INSTANCE.stopIndicate()
            BleManager.getInstance().disconnectAllDevice()
        }
    }

    // An empty token shows the logged-out layout and hides the list. A logged-in user sees the
    // device layout, and the list loads only if it has not been loaded yet.
    private fun setState() {
        if (userToken.isEmpty()) {
            group_un_login.visibility = View.VISIBLE
            group_login.visibility = View.GONE
            group_no_device.visibility = View.GONE
            rv_device.visibility = View.GONE
            swipe_refresh_device.visibility = View.GONE
        } else {
            group_login.visibility = View.VISIBLE
            group_un_login.visibility = View.GONE
            if (!dataComplete) {
                viewModel.getUserDevice()
            }
        }
    }

    // Adding and scanning both send a user without a token to the login page first.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_login -> {
                ARouter.getInstance().build("/user/activity_login").navigation()
            }
            R.id.iv_add, R.id.tv_add_device -> {
                if (userToken.isEmpty()) {
                    ARouter.getInstance().build("/user/activity_login").navigation()
                } else {
                    startActivity(Intent(requireActivity(), DeviceAllActivity::class.java))
                }
            }
            R.id.iv_scan -> {
                if (userToken.isEmpty()) {
                    ARouter.getInstance().build("/user/activity_login").navigation()
                } else {
                    // Opening the scanner needs the camera permission, and results are handled
                    // like the Bluetooth dialog: 1 opens the scanner, -1 points to settings, and
                    // anything else shows a denial toast.
                    var permission= arrayOf(
                        Manifest.permission.CAMERA
                    )
                    context?.let {
                        PermissionDialogUtil.showLocationDialog(
                            context = it,
                            key = "CAMERA_PERMISSION",
                            permissions = (permission),
                            title = it.getString(R.string.permission_title),
                            content = "二维码配网需要开启相机权限，请您确认授权，否则无法使用该功能",

                            ) { action ->
                            when (action) {
                                1 -> {
                                    ARouter.getInstance()
                                        .build("/wifi_net/activity_scan_qr_code")
                                        .navigation()
                                }
                                -1 -> {
                                    ToastUtil.showToast("请前往系统设置中开启相机权限", Toast.LENGTH_LONG)
                                }
                                else -> {
                                    ToastUtil.showToast(it.resources.getString(R.string.allow_camera_permission),
                                        1)
                                }
                            }
                        }
                    }
                }
            }
            R.id.tv_exit -> {
                hideMenu()
            }
            R.id.tv_all_select -> {
                // Toggles select-all. Turning it off also unchecks each item through cancelCheck.
                adapter.selectAll = !adapter.selectAll
                if (!adapter.selectAll) {
                    cancelCheck()
                }
            }
            R.id.tv_rename -> {
                // Passes the single selected device's deviceId, name and id, so the rename targets
                // exactly that device.
                if (selectDevices.size == 1) {
                    showDeviceNameDialog(
                        selectDevices[0].deviceId,
                        selectDevices[0].name,
                        selectDevices[0].id
                    )
                }
            }
            R.id.tv_delete -> {
                if (selectDevices.size > 0) {
                    val dialog = ConfirmDialog(requireContext())
                    // Collects the id of every selected device before hideMenu runs, because
                    // hideMenu empties selectDevices. Every Bluetooth connection is dropped before
                    // the delete request is sent.
                    dialog.setOnUpdateClickListener {
                        val bleDeleteIds = ArrayList<Int>()
                        val devicesIds = ArrayList<Int>()
                        for (index in selectDevices.indices) {
                            if (selectDevices[index].netMethod == "bluetooth") {
                                val bleDevice = DataManager.getInstance().bleDevice
                                if (bleDevice?.device?.address.equals(selectDevices[index].androidUuid)) {
                                }
                            }
                            devicesIds.add(selectDevices[index].id)
                        }
                        val deleteBean = DeviceDeleteBean(bleDeleteIds, devicesIds)
                        BleManager.getInstance().disconnectAllDevice()
                        viewModel.deleteDevice(deleteBean)
                        dialog.dismiss()
                        hideMenu()
                    }
                    dialog.setOnCancelClickListener {
                        dialog.dismiss()
                    }
                    // The selected count fills the confirmation text. For example, three selected
                    // devices put 3 into the delete_confirm format.
                    dialog.setContent(
                        String.format(
                            getString(R.string.delete_confirm),
                            selectDevices.size
                        )
                    )
                    dialog.show()
                }
            }
        }
    }

    // Enters edit mode with a dark status bar, shows the top and bottom bars, resets select-all
    // and hides the main tabs.
    private fun showMenu() {
        StatusBarUtil.setDarkMode(activity)
        group_top.visibility = View.VISIBLE
        group_bottom.visibility = View.VISIBLE
        adapter.selectAll = false
        if (activity is MainActivity)
            (activity as MainActivity).setTabVisible(false)
    }

    override fun onPause() {
        // Leaving the screen always exits edit mode, so a later resume starts with no selection.
        super.onPause()
        hideMenu()
    }

    // Undoes showMenu and also clears the selection, unchecks each row and turns off edit mode in
    // the adapter.
    private fun hideMenu() {
        StatusBarUtil.setLightMode(activity)
        group_top.visibility = View.GONE
        group_bottom.visibility = View.GONE
        adapter.isShowEdit = false
        selectDevices.clear()
        cancelCheck()
        adapter.selectAll = false
        if (activity is MainActivity)
            (activity as MainActivity).setTabVisible(true)
    }

    // The confirm listener is rebound on each call, so it always uses this call's deviceId and id.
    // An empty or null name is ignored and the dialog stays open.
    private fun showDeviceNameDialog(deviceId: Int, name: String?, id: Int) {
        if (null == deviceNameDialog)
            deviceNameDialog = DeviceNameDialog(requireActivity())
        deviceNameDialog?.apply {
            deviceName = name
            setOnConfirmClickListener {
                if (!deviceName.isNullOrEmpty()) {
                    viewModel.modifyDeviceName(deviceId, deviceName!!, id)
                    dismiss()
                }
            }
        }
        deviceNameDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    private fun cancelCheck() {
        // Unchecks every row index in the adapter.
        for (it in adapter.data.indices) {
            adapter.check(it, false)
        }
    }

    // Adapter row that the connectStatus observer updates. It stays -1 until a wifi or QR device
    // is clicked.
    private var mPosition = -1
    // Asks for the device's online state, then replaces any earlier connectStatus observer. This
    // way only one observer is active, and it reads the newly stored udb and mPosition.
    private fun itemClickWifi(userDeviceBean: UserDeviceBean, position: Int) {
        udb = userDeviceBean
        mPosition = position
        viewModel.getConnectStatus(userDeviceBean.sn)
        viewModel.connectStatus.removeObservers(viewLifecycleOwner)
        viewModel.connectStatus.observe(viewLifecycleOwner) { // 连接状态
            // An offline device with a quoteUserDeviceId is marked 0 and shows a toast. An offline
            // device of the user's own is marked 0 and offers the wifi setup page with its network
            // hints.
            if (!it && udb.quoteUserDeviceId != null) {
                ToastUtil.showToast(getString(R.string.device_offline), Toast.LENGTH_SHORT)
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                return@observe
            }
            if (!it && udb.quoteUserDeviceId == null) {
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                reconnectionDialog = ReconnectionDialog(requireContext())
                reconnectionDialog.setOnReconnectClickListener {
                    ARouter
                        .getInstance()
                        .build("/wifi_net/activity_wifi_net")
                        .withString("wifiRules", udb.wifiRules)
                        .withString("netTips", udb.netTips)
                        .withString("netImg", udb.netImg)
                        .withString("h5Path", udb.h5Path)
                        .withString("typeName", udb.typeName)
                        .navigation()
                    reconnectionDialog.dismiss()
                }
                reconnectionDialog.setOnCancelClickListener {
                    reconnectionDialog.dismiss()
                }
                reconnectionDialog.show()
                return@observe
            }
            // Online h5 devices are marked 1 and opened in the web page. The name is URL-encoded,
            // so "Living Room" becomes "Living%20Room". An online device that is not h5 gets no
            // action.
            if (udb.controlType == "h5") {
                udb.connStatus = 1
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                val url =
                    "${udb.h5Path}?userid=$userId&typecode=${udb.typeCode}&sn=${udb.sn}&token=$userToken" + "&deviceName=${Uri.encode(udb.name)}"
                ARouter
                    .getInstance()
                    .build("/common/activity_web")
                    .withString("url", url)
                    .navigation()
            }
        }


    }

    // Type code and page path of the Bluetooth device being connected, read later by the
    // checkDeviceResponse observer.
    var typeCode = ""
    var h5Path = ""
    // If the stored connected device has the same address as androidUuid, the page opens at once
    // with the stored serial number. Otherwise a stored address means reconnecting, and a missing
    // one sends the user to the scan page.
    internal fun itemClickBluetooth(userDeviceBean: UserDeviceBean) {
        if (DataManager.getInstance().bleDevice != null
            && BleManager.getInstance().isConnected(DataManager.getInstance().bleDevice)
        ) {
            if (DataManager.getInstance().bleDevice?.device?.address.equals(userDeviceBean.androidUuid)) {
                ARouter
                    .getInstance()
                    .build("/common/activity_web")
                    .withString(
                        "url",
                        "${userDeviceBean.h5Path}?userid=$userId&typecode=${userDeviceBean.typeCode}&sn=${DataManager.getInstance().serialNumber}&token=$userToken"
                    )
                    .withBoolean("backToHome", true)
                    .navigation()
                return
            }
        }

        if (!userDeviceBean.androidUuid.isNullOrEmpty()) {
            connect(userDeviceBean)
        } else {
            Log.e("home", "showReconnectDialog.show itemClickBluetooth")
            goBleScanActivity(userDeviceBean)
        }
    }

    // Same status flow as itemClickWifi, except that an offline device only gets a toast in both
    // cases. An online h5 device opens its page first and is then marked connected.
    private fun itemClickQrCode(userDeviceBean: UserDeviceBean, position: Int) {
        udb = userDeviceBean
        mPosition = position
        viewModel.getConnectStatus(udb.sn)
        viewModel.connectStatus.removeObservers(viewLifecycleOwner)
        viewModel.connectStatus.observe(viewLifecycleOwner) {

            if (!it && udb.quoteUserDeviceId != null) {
                ToastUtil.showToast(getString(R.string.device_offline), Toast.LENGTH_SHORT)
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                return@observe
            }
            if (!it && udb.quoteUserDeviceId == null) {
                ToastUtil.showToast(getString(R.string.device_offline), Toast.LENGTH_SHORT)
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                return@observe
            }
            if (udb.controlType == "h5") {
                val url =
                    "${udb.h5Path}?userid=$userId&typecode=${udb.typeCode}&sn=${udb.sn}&token=$userToken" + "&deviceName=${Uri.encode(udb.name)}"
                ARouter
                    .getInstance()
                    .build("/common/activity_web")
                    .withString("url", url)
                    .navigation()
                udb.connStatus = 1
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
            }
        }
    }

    // Runs on the main thread. Each GET_SERIAL_NUMBER message sends the command and reschedules
    // itself 3 s later while no serial number is stored. With the 13 s timeout, the command goes
    // out at 3, 6, 9 and 12 s before the timeout removes the pending message.
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                GET_SERIAL_NUMBER -> {
                    val serialNumber = DataManager.getInstance().serialNumber
                    if (serialNumber.isNullOrEmpty()) {
                        // 没返回序列号
                        Log.e("home", "请求序列号")
                        BleTransferController.INSTANCE.sendCommand("7BA60021")
                        sendEmptyMessageDelayed(GET_SERIAL_NUMBER, 3000)
                    }

                }
            }
        }
    }

    /**
     * 蓝牙连接失败或取不到序列号时弹出重连弹窗
     */
    internal fun showReconnectDialog(userDeviceBean: UserDeviceBean) {
        // The dialog is built on the first call only. Its listeners are set on each call, for the
        // device of that call.
        if (reconnectionBleDialog == null) {
            reconnectionBleDialog = ReconnectionBleDialog(requireContext())
            reconnectionBleDialog?.apply {
                setTitle(getString(R.string.ble_connect_failed))
                setContent(getString(R.string.ble_connect_failed_tip))
                setReconnectText(getString(R.string.auto_reconnection))
            }
        }
        // Reconnect repeats connect, manual reconnect opens the scan page, and cancel clears the
        // stored Bluetooth state.
        reconnectionBleDialog?.apply {
                setOnReconnectClickListener {
                    connect(userDeviceBean)
                    dismiss()
                }
                setOnHandReconnectClickListener {
                    goBleScanActivity(userDeviceBean)
                    dismiss()
                }
                setOnCancelClickListener {
                    DataManager.getInstance().clearBle()
                    dismiss()
                }
        }
        // A connection failure or a timeout may both ask for the dialog, but isShowing keeps it
        // from being shown twice.
        reconnectionBleDialog?.apply {
            if (!isShowing) {
                Log.e("home", "reconnectionBleDialog.show")
                show()
            }
        }
    }

    // Asks for location and Bluetooth permissions. Once granted, Bluetooth and GPS must both be on
    // before the scan page opens in reconnect mode with this device's ids and page data.
    private fun goBleScanActivity(userDeviceBean: UserDeviceBean) {
        AndPermission.with(this)
            .runtime()
            .permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
            .onGranted {
                if (!BleManager.getInstance().isBlueEnable) {
                    ToastUtil.showToast(getString(R.string.please_open_ble), Toast.LENGTH_LONG)
                    Log.e("home", "AndPermission please_open_ble")
                    return@onGranted
                }
                // 判断GPS开启状态
                if (!CommonUtil.isOPenGPS(context)) {
                    ToastUtil.showToast(getString(R.string.please_open_gps), Toast.LENGTH_LONG)
                    return@onGranted
                }
                ARouter.getInstance().build("/bleContent/activity/scan")
                    .withBoolean("isReconnect", true)
                    .withString("h5Path", userDeviceBean.h5Path)
                    .withString("typeCode", userDeviceBean.typeCode)
                    .withString("typeName", userDeviceBean.typeName)
                    .withInt("id", userDeviceBean.id)
                    .withInt("deviceId", userDeviceBean.deviceId)
                    .navigation()
            }
            .onDenied {
                ToastUtil.showToast(getString(R.string.ble_permission_denied), Toast.LENGTH_LONG)
            }
            .start()

    }

    // Tears down any existing link and clears the stored serial number, so the polling handler and
    // the timeout start from empty. It then connects to the androidUuid address 800 ms later
    // through a post on the view.
    private fun connect(userDeviceBean: UserDeviceBean) {
        // 先断开
        BleTransferController.INSTANCE.stopIndicate()
        DataManager.getInstance().serialNumber = ""
        BleManager.getInstance().disconnectAllDevice()
        DataManager.getInstance().clearBle()
        // 延迟800ms后再连接
        group_login.postDelayed({
            if (!TextUtils.isEmpty(userDeviceBean.androidUuid)) {
                // Success stores the device, opens the indication and starts the serial-number
                // wait. Failure shows the reconnect dialog.
                BleManager.getInstance().connect(userDeviceBean.androidUuid, object : BleGattCallback() {
                    override fun onStartConnect() {
                        showLoadingDialog()
                    }

                    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                        Log.e("home", "onConnectFail = ${exception?.description}")
                        Log.e("home", "showReconnectDialog.show onConnectFail")
                        dismissLoadingDialog()
                        showReconnectDialog(userDeviceBean)
                    }

                    override fun onConnectSuccess(
                        bleDevice: BleDevice?,
                        gatt: BluetoothGatt?,
                        status: Int
                    ) {
                        Log.e("home", "连接成功")
                        dismissLoadingDialog()
                        DataManager.getInstance().bleDevice = bleDevice
                        BleTransferController.INSTANCE.openBleIndicate()
                        startCountDown(userDeviceBean)
                    }

                    override fun onDisConnected(
                        isActiveDisConnected: Boolean,
                        device: BleDevice?,
                        gatt: BluetoothGatt?,
                        status: Int
                    ) {

                        Log.e("home", "连接中断isActiveDisConnected=$isActiveDisConnected")

                        dismissLoadingDialog()
                        // A SecurityException from disconnect or close is caught, so the cleanup
                        // below still runs.
                        gatt?.apply {
                            try {
                                disconnect()
                                close()
                            } catch (e: SecurityException) {
                            }

                        }
                        // After a drop, polling stops, the stored state is cleared, and other
                        // screens are told through BLE_STATUS_DISCONNECT.
                        mHandler.removeMessages(GET_SERIAL_NUMBER)
                        BleTransferController.INSTANCE.stopIndicate()
                        DataManager.getInstance().clearBle()
                        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java).post(false)
                    }
                })

            }
        }, 800)


    }

    /**
     * 获取序列号超时后弹出重连弹窗
     */
    fun startCountDown(userDeviceBean: UserDeviceBean) {
        // Overall wait of BLE_TIME_OUT (13000 ms) for the serial number. Ticks do
        // nothing. The success path cancels this timer from the GET_SERIAL_NUMBER_FROM_BLE
        // observer. A countdown still running from an earlier connection is stopped first.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(BLE_TIME_OUT.toLong(), 500) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Acts only if no serial number was stored. If a number arrived but its event was
            // skipped because MainActivity was not on top, the timer ends silently.
            override fun onFinish() {
                val serialNumber = DataManager.getInstance().serialNumber
                if (serialNumber.isNullOrEmpty()) {
                    LogUtils.e("onConnectSuccess ---连接设备---连接成功---获取序列号超时" + DataManager.getInstance().serialNumber)
                    Log.e("home", "showReconnectDialog.show onFinish")
                    mHandler.removeMessages(GET_SERIAL_NUMBER)
                    showReconnectDialog(userDeviceBean)
                    countDownTimer = null
                    dismissLoadingDialog()
                }
            }
        }.start()
        // The loading dialog covers the wait, and the first serial-number request goes out 3 s
        // after the connection succeeds.
        showLoadingDialog()
        mHandler.sendEmptyMessageDelayed(GET_SERIAL_NUMBER, 3000)

    }

    /**
     *   连接蓝牙成功后获取序列号
     */
    fun getSerialNumber() {

        // Sends the request once, 2 s later, from a new background thread, with no retry or
        // timeout attached.
        showLoadingDialog()

        Thread {
            Thread.sleep(2000)
            BleTransferController.INSTANCE.sendCommand("7BA60021")


        }.start()
    }

    // Tells the base fragment which view model class to create.
    override fun setVMClass(): Class<HomeDeviceViewModel> {
        return HomeDeviceViewModel::class.java
    }


}
