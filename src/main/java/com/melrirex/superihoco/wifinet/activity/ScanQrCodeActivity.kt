/*
 * Gets a device serial from a QR code, read either live from the camera or from a gallery image,
 * and routes to a Bluetooth or Wi-Fi setup screen. Both inputs go through decodeResult, which
 * stores the serial in device_sn and calls getViewModel().getDeviceInfo. The deviceResponse
 * observer set up in initView then compares device_sn with the saved serials and picks the next
 * screen. The camera preview is started in onStart, stopped in onStop and released in onDestroy.
 * Unknown or unreadable codes open a dialog that offers either exit or rescan.
 */
package com.melrirex.superihoco.wifinet.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.alibaba.android.arouter.launcher.ARouter
import com.clj.fastble.BleManager
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.bleconnect.viewmodel.GetDeviceInfoViewModel
import com.melrirex.superihoco.wifinet.R
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.util.UriToPathUtils
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_scan_qr_code.*

class ScanQrCodeActivity : BaseViewModelActivity<GetDeviceInfoViewModel>(),
    QRCodeView.Delegate, View.OnClickListener {

    // Filled from the latest device response; the Wi-Fi branch forwards h5Path and typeName to the
    // edit-name screen.
    private var h5Path = ""
    private var typeName = ""
    private var typeCode = ""
    // Serial from the last decoded code. It is set before getDeviceInfo is sent, so the response
    // observer can check it and store it as "sn".
    private var device_sn = ""
    // Request code that onActivityResult matches to find the gallery pick started in onClick.
    private val PHOTO_ALBUM_REQUEST = 3 //选择相册

    override fun getLayoutId(): Int = R.layout.activity_scan_qr_code

    override fun initView() {
        super.initView()
        // A post on the "get_user_device" bus closes this scanner while it is observed through
        // this activity's lifecycle.
        LiveEventBus.get("get_user_device", String::class.java).observe(this,
            { finish() })

        zxing_view.setDelegate(this)
        iv_flashlight.setOnClickListener(this)
        iv_pic.setOnClickListener(this)

        // Runs once for each response. A null response or an empty code counts as an unknown
        // device and shows the not-online tip.
        getViewModel().deviceResponse.observe(this) { response ->
            if (response != null && !TextUtils.isEmpty(response.code)) {
                h5Path = response.h5Path
                typeName = response.name
                typeCode = response.code

                // With the default "" the split check is skipped, so a device is never reported as
                // already added before any serial has been saved.
                val all_my_sn = SpUtil.get("all_my_sn", "") as String
                // device_sn is set in decodeResult before the request is sent, so this checks the
                // scanned serial against the serials saved in "all_my_sn" ("A1;B2;").
                if (!TextUtils.isEmpty(all_my_sn) && all_my_sn.split(";").contains(device_sn)) {
                    ToastUtil.showToast(
                        getString(R.string.scan_added),
                        Toast.LENGTH_LONG
                    )
                    finish()
                } else if ("bluetooth" == response.netMethod) {
                    //支持蓝牙连接
                    AndPermission.with(this)
                        .runtime()
                        .permission(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                        )
                        .onGranted {
                            // 判断蓝牙是否开启
                            if (!BleManager.getInstance().isBlueEnable) {
                                // This branch runs only after all four runtime permissions are
                                // granted. If Bluetooth is off, this toast shows and the screen
                                // still closes through the finish below.
                                ToastUtil.showToast(
                                    getString(R.string.please_open_ble),
                                    Toast.LENGTH_LONG
                                )
                                Log.e("home", "AndPermission please_open_ble")
                            } else if (!CommonUtil.isOPenGPS(this)) {
                                // GPS is checked only when Bluetooth is already on, so at most one
                                // of the two toasts appears.
                                ToastUtil.showToast(
                                    getString(R.string.please_open_gps),
                                    Toast.LENGTH_LONG
                                )
                            } else {
                                //位置权限通过 跳转扫描页面
                                SpUtil.set("typeCode", response.code)
                                // typeCode and imageSrc are written to preferences before routing.
                                // The BLE scan page also gets code, name and h5Path as extras.
                                SpUtil.set("imageSrc", response.imgUrl)
                                ARouter.getInstance().build("/bleContent/activity/scan")
                                    .withString("typeCode", response.code)
                                    .withString("typeName", response.name)
                                    .withString("h5Path", response.h5Path)
                                    .navigation()
                            }
                            // Runs for every outcome of the granted branch, so a failed Bluetooth
                            // or GPS check leaves this screen instead of offering a rescan.
                            finish()

                        }
                        .onDenied {
                            ToastUtil.showToast(
                                getString(R.string.ble_permission_denied), Toast.LENGTH_LONG
                            )
                            // A denied permission also closes the scanner after the toast.
                            finish()
                        }
                        .start()
                } else {
                    // In the Wi-Fi path the serial is saved as "sn" next to typeCode and imageSrc.
                    // This branch does not call finish, so the scanner stays on the back stack.
                    SpUtil.set("sn", device_sn)
                    SpUtil.set("typeCode", response.code)
                    SpUtil.set("imageSrc", response.imgUrl)
                    ARouter.getInstance().build("/wifiNet/activity/editName")
                        .withString("h5Path", h5Path)
                        .withString("typeName", typeName)
                        .withString("action", "1")//来自扫码
                        .navigation()
                }
            } else {
                showTipDialog(getString(R.string.scan_no_online))

            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        Log.i("11111", "onScanQRCodeSuccess result=$result")

        // Camera results enter decodeResult here; gallery results enter it from onActivityResult.
        decodeResult(result)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        Toast.makeText(baseContext, "打开相机出错", Toast.LENGTH_SHORT).show()
    }

    override fun setVMClass(): Class<GetDeviceInfoViewModel> {
        return GetDeviceInfoViewModel::class.java
    }

    override fun onStart() {
        super.onStart()
        zxing_view.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        zxing_view.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onStop() {
        zxing_view.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        zxing_view.onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    // 支持两种格式：含 "sn=...&sign=..." 的链接，或以 "OG" 开头的序列号
    fun decodeResult(result: String?) {
        // A null or empty result goes straight to the not-found tip.
        if (result != null && result.isNotEmpty()) {
            if (result.contains("sn=") && result.contains("&sign=")) {
                val start = result.indexOf("sn=")
                var sn = ""
                val end = result.indexOf("&sign")
                // The guard keeps substring from throwing when "&sign" comes before "sn=". For
                // "sn=OG1&sign=z", start is 0 and end is 6, so sn is "OG1". An empty sn
                // sends no request and shows the not-found tip.
                if (start + 3 <= end) sn = result.substring(start + 3, end)

                if (!TextUtils.isEmpty(sn)) {
                    device_sn = sn
                    getViewModel().getDeviceInfo(sn)
                } else {
                    showTipDialog(getString(R.string.scan_no_find))
                }
            } else if (result.startsWith("OG")) {
                // A bare string starting with "OG" is used whole as the serial. For example,
                // "OG123" requests info for "OG123".
                device_sn = result
                getViewModel().getDeviceInfo(result)
            } else {
                // Any other content, such as a plain URL without sn and sign, is treated as not
                // found.
                showTipDialog(getString(R.string.scan_no_find))
            }
        } else {
            showTipDialog(getString(R.string.scan_no_find))
        }
    }

    override fun onClick(v: View?) {
        when {
            // The selected state of iv_flashlight tracks the torch, so each tap flips both of
            // them.
            v?.getId() == R.id.iv_flashlight -> {
                if (iv_flashlight.isSelected) {
                    iv_flashlight.isSelected = false
                    zxing_view.closeFlashlight()
                } else {
                    iv_flashlight.isSelected = true
                    zxing_view.openFlashlight()
                }
            }
            v?.getId() == R.id.iv_pic -> {
                // In the callback, resultCode -1 shows a toast that points to system settings, 1
                // opens the image picker, and any other value shows a plain enable-storage toast.
                PermissionDialogUtil.showLocationDialog(
                    this, "EXTERNAL_PERMISSION", arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    getString(R.string.permission_title),
                    "选择相册图片需要存储权限，请您确认授权，否则无法使用该功能"
                ) { resultCode ->
                    if (resultCode == -1) {
                        ToastUtil.showToast("请前往系统设置中开启存储权限", Toast.LENGTH_LONG)
                    } else if (resultCode == 1) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.type = "image/*"
                        this.startActivityForResult(
                            Intent.createChooser(intent, "File Browser"),
                            PHOTO_ALBUM_REQUEST
                        )
                    } else {
                        ToastUtil.showToast("请开启存储权限", Toast.LENGTH_LONG)
                    }
                }

            }
            else -> {

            }
        }
    }

    // Used for every failure. Exit closes the scanner. Rescan calls startSpot to resume
    // recognition on the running preview. Touching outside the dialog does not dismiss it.
    private fun showTipDialog(tipWord: String) {
        AlertDialog.Builder(this)
            .setTitle("")
            .setMessage(tipWord)
            .setNegativeButton(
                getString(R.string.exit),
                { dialog, which ->
                    dialog.dismiss()
                    finish()
                })
            .setPositiveButton(
                R.string.rescan,
                { dialog, which ->
                    dialog.dismiss()
                    zxing_view.startSpot() // 重新识别
                })
            .show()
            .apply { setCanceledOnTouchOutside(false) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes do nothing here.
        if (requestCode == PHOTO_ALBUM_REQUEST && resultCode == Activity.RESULT_OK) {
            var realPathFromUri: String? = null
            // The content uri is turned into a file path. A missing uri or a path that cannot be
            // resolved gives the same no-code toast as a failed decode.
            data?.data?.let {
                realPathFromUri = UriToPathUtils.getRealPathFromUri(this, it)
            }

            if (realPathFromUri == null) {
                ToastUtil.showToast("照片中未识别到二维码", Toast.LENGTH_LONG)
                return
            }

            // 压缩图片后再识别
            val bitmap = ScanUtil.compressBitmap(activity, realPathFromUri)
            // The picked image is compressed before decoding. All scan types are accepted, with
            // photo mode off.
            val options = HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE)
                .setPhotoMode(false).create()
            // Decoding runs on the calling thread and returns an array of results.
            val hmsScans = ScanUtil.decodeWithBitmap(activity, bitmap, options)

            // onActivityResult is already on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread {
                // Only the first result is used. An empty originalValue is treated as no code
                // found.
                if (hmsScans.size > 0 && !TextUtils.isEmpty(hmsScans[0]?.originalValue)) {
                    decodeResult(hmsScans[0].originalValue);
                } else {
                    ToastUtil.showToast("照片中未识别到二维码", Toast.LENGTH_LONG)
                }
            }
        }
    }

}
