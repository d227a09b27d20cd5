/*
 * Bottom-sheet dialog that scans for BLE devices as soon as it is created, lists each named device
 * once, and connects to the one the user picks. Row clicks record the chosen index in
 * selectPosition, and the next button stops scanning and connects to that row's mac. On success
 * the device is stored in DataManager, notifications are enabled, and the hosting BleScanActivity
 * reads the serial number and starts its countdown. Refresh clears the list and selection and
 * scans again, and dismissing stops any scan.
 */
package com.melrirex.bleconnect.dialog

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.toPx
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.printNoNull
import com.melrirex.base.widget.DividerDecoration
import com.melrirex.bleconnect.R
import com.melrirex.bleconnect.activity.BleScanActivity
import com.melrirex.bleconnect.adapter.ScanBleListAdapter
import com.melrirex.supper.basecommon.bean.BleDeviceBean
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager

/**
 * 搜索到的蓝牙设备列表弹窗
 */
class ScanBleListDialog(var activity: BaseActivity) :
    BottomSheetDialog(activity, R.style.BottomSheetDialogStyle) {

    lateinit var adapter: ScanBleListAdapter
    /**
     * Index of the chosen row, or -1 when nothing is chosen. It is reset whenever the list is
     * cleared, so it never points past the data.
     */
    private var selectPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_scan_ble_list)

        // Clears the sheet container's own background so the content layout's background shows
        // through.
        val bottomSheet: View? = this.delegate.findViewById(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }

        // Makes the sheet full width with its height wrapping the content, and turns off the
        // dimming behind it.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back presses and outside taps do not close the dialog; it closes only through dismiss().
        setCancelable(false)

        adapter = ScanBleListAdapter()
        // Rows without a mac cannot be connected, so they are refused and the previous selection
        // stays.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position].mac.printNoNull().isEmpty()) {
                ToastUtils.showShort("设备无mac")
                return@setOnItemClickListener
            }

            // getViewByPosition can return null for a row that is not laid out, so each view is
            // null-checked. For example, picking row 3 after row 1 hides row 1's mark and shows
            // row 3's.
            if (selectPosition != -1) {
                val oldSelectView =
                    adapter.getViewByPosition(selectPosition, R.id.iv_select)
                if (oldSelectView != null) {
                    oldSelectView.visibility = View.INVISIBLE
                }
            }
            selectPosition = position
            val selectView = adapter.getViewByPosition(position, R.id.iv_select)
            if (selectView != null) {
                selectView.visibility = View.VISIBLE
            }
        }
        val bleRv = findViewById<RecyclerView>(R.id.bleRv)
        if (bleRv != null) {
            bleRv.adapter = adapter
            bleRv.layoutManager = LinearLayoutManager(context)
            bleRv.addItemDecoration(
                DividerDecoration(
                    Color.parseColor("#EDEFF4"),
                    1.toPx
                )
            )
        }

        // Scanning starts only after the adapter is assigned, because onScanning appends to the
        // lateinit adapter, which would throw if it were not yet set.
        scanBle()

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Bluetooth may have been switched off while the dialog was open, so it is checked
            // again before connecting.
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            //连接前记得停止搜索
            BleManager.getInstance().cancelScan()
            connect()
        }

        findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            refresh()
        }
    }

    @SuppressLint("LogNotTimber")
    private fun scanBle() {
        // Sets the shared BleManager to reconnect up to 2 times 5000 ms apart, with a 5000 ms
        // operation timeout. This runs before every scan, refreshes included.
        BleManager.getInstance().enableLog(true)
            .setReConnectCount(2, 5000)
            .setOperateTimeout(5000)

        BleManager.getInstance().scan(object : BleScanCallback() {
            // Announces the scan start on LiveEventBus, using the same string as both key and
            // payload.
            override fun onScanStarted(success: Boolean) {
                LiveEventBus.get("开始扫描蓝牙", String::class.java).post("开始扫描蓝牙")
            }

            override fun onScanning(bleDevice: BleDevice) {
                // Devices with no name are skipped because the name is both the row label and the
                // dedupe key.
                if (bleDevice.device == null || bleDevice.name == null) {
                    return
                }
                LogUtils.e("bleDevice mac:${bleDevice.mac}")

                // Devices are deduplicated by name, not mac. Two devices that share a name show as
                // one row, which keeps the mac of the first one seen.
                var flag = false
                for (bean in adapter.data) {
                    if (bean.bleName.equals(bleDevice.name)) {
                        flag = true
                        break
                    }
                }
                if (flag) {
                    return
                }

                // addData appends the row and notifies the adapter, so rows appear while the scan
                // is still running.
                val bleDeviceBean = BleDeviceBean()
                bleDeviceBean.mac = bleDevice.mac
                bleDeviceBean.bleName = bleDevice.name
                adapter.addData(bleDeviceBean)
            }

            // Signals the end of the scan on the bus. The result list is not used, because rows
            // were already added as each device was found.
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                LiveEventBus.get("停止扫描蓝牙", String::class.java).post("停止扫描蓝牙")
            }
        })
    }

    @SuppressLint("LogNotTimber")
    private fun connect() {
        // Refuses to connect when no row is selected. After a refresh selectPosition is -1, so
        // this check also covers a cleared list.
        if (selectPosition == -1) {
            ToastUtils.showShort(activity.getString(R.string.choose_ble_first))
            return
        }
        if (adapter.data.size == 0) {
            return
        }
        // Connects by the mac stored for the selected row; the callbacks below report the start,
        // the outcome and any later disconnect.
        BleManager.getInstance()
            .connect(adapter.data[selectPosition].mac, object : BleGattCallback() {
                override fun onStartConnect() {
                    activity.showLoadingDialog()
                }

                // Clears the stored device so a failed attempt never leaves a device recorded as
                // connected.
                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    LogUtils.e(TAG, "连接蓝牙---onConnectFail---")
                    activity.dismissLoadingDialog()
                    DataManager.getInstance().setBleDevice(null)
                    ToastUtils.showShort(R.string.connect_failed)
                }

                override fun onConnectSuccess(
                    bleDevice: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    LogUtils.e(TAG, "连接蓝牙---onConnectSuccess---")
                    activity.dismissLoadingDialog()
                    // Stores the connected device for shared use. The casts that follow require
                    // this dialog to be hosted by BleScanActivity, otherwise they throw
                    // ClassCastException.
                    DataManager.getInstance().setBleDevice(bleDevice)
                    // 订阅蓝牙通知
                    BleTransferController.INSTANCE.openBleIndicate()

                    (activity as BleScanActivity).getSerialNumber()

                    (activity as BleScanActivity).startCountDown()
                }

                // isActiveDisConnected is not checked, so a deliberate disconnect and a dropped
                // link both clear the device and show the interrupt toast.
                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    LogUtils.e(TAG, "连接蓝牙---onDisConnected---")
                    activity.dismissLoadingDialog()
                    DataManager.getInstance().setBleDevice(null)
                    ToastUtils.showShort(R.string.connect_interrupt)
                }
            })
    }

    override fun dismiss() {
        super.dismiss()

        // Stops the scan once the dialog closes, so no more results arrive for a list that is no
        // longer shown.
        BleManager.getInstance().cancelScan()
    }

    /**
     * Public so the host can restart discovery from outside the dialog.
     */
    fun refresh() {
        // Clears the backing list in place, then redraws every row.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        // 列表已清空，之前的选中项不再有效
        selectPosition = -1

        // Starts a new scan into the emptied list, so devices found before the refresh can be
        // added again.
        scanBle()
    }

    companion object {
        /**
         * Log tag used by the connection callbacks.
         */
        private const val TAG = "ScanBleListDialog"
    }
}
