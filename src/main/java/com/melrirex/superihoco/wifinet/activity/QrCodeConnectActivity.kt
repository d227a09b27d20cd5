/*
 * Scans a QR code from the camera or from a picked photo, extracts a device serial number from it,
 * and asks the view model for that device's info. The reply is checked against the device type
 * passed in the launch intent. A serial already in the saved "all_my_sn" list opens a web page
 * with user, type, serial and token in its query. Any other serial is saved and leads to a name
 * editing screen. Each failed step shows a dialog that lets the user exit or scan again.
 */
package com.melrirex.superihoco.wifinet.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.bleconnect.viewmodel.GetDeviceInfoViewModel
import com.melrirex.superihoco.wifinet.R
import com.melrirex.supper.basecommon.util.PermissionDialogUtil
import com.melrirex.supper.basecommon.util.userId as loginUserId // Context has a hidden getUserId() that a plain call would reach
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.util.UriToPathUtils

class QrCodeConnectActivity : BaseViewModelActivity<GetDeviceInfoViewModel>(),
    QRCodeView.Delegate, View.OnClickListener {

    /**
     * Web page address, device type name and type code from the launch intent, appended or
     * forwarded when the scan succeeds.
     */
    private var h5Path: String = ""
    private var typeName: String = ""
    private var typeCode: String = ""
    /**
     * Serial from the latest successful decode, read later by the device info observer, because
     * the reply itself is not used for the serial.
     */
    private var device_sn: String = ""
    /**
     * Request code that onActivityResult matches to tell the photo picker result apart from
     * others.
     */
    private val PHOTO_ALBUM_REQUEST = 0x03

    override fun getLayoutId(): Int {
        return R.layout.activity_qr_code_connect
    }

    override fun initView() {
        super.initView()
        h5Path = intent.getStringExtra("h5Path").toString()
        typeName = intent.getStringExtra("typeName").toString()
        typeCode = intent.getStringExtra("typeCode").toString()

        // Any post on the "get_user_device" event closes this screen, whatever the payload.
        LiveEventBus
            .get(
                "get_user_device",
                String::class.java
            )
            .observe(
                this
            ) {
                finish()
            }

        findViewById<ZXingView>(R.id.zxing_view).setDelegate(this)
        findViewById<ImageView>(R.id.iv_flashlight).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pic).setOnClickListener(this)

        // The device must report a non-empty code equal to typeCode. A sn among those saved in
        // "all_my_sn" ("A1;B2;") opens the web page. Any other sn goes to name editing.
        viewModel.deviceResponse.observe(this) {
            if (it != null && !TextUtils.isEmpty(it.code)) {
                if (it.code == typeCode) {
                    val allsn = SpUtil.get("all_my_sn", "") as String
                    // Splitting "A1;B2;" gives "A1", "B2" and an empty entry. device_sn is never
                    // empty here, so the empty entry cannot match.
                    if (!TextUtils.isEmpty(allsn) && allsn.split(";").contains(device_sn)) {
                        ARouter.getInstance()
                            .build("/common/activity_web")
                            .withString(
                                "url",
                                h5Path + "?userid=" + loginUserId + "&typecode=" + Uri.encode(typeCode) + "&sn=" + Uri.encode(device_sn) + "&token=" + getUserToken()
                            )
                            .withBoolean("backToHome", true)
                            .navigation()
                    } else {
                        // The serial is stored under the key "sn" before navigating, since only
                        // h5Path and typeName travel as extras.
                        SpUtil.set("sn", device_sn)
                        ARouter.getInstance()
                            .build("/wifiNet/activity/editName")
                            .withString("h5Path", h5Path)
                            .withString("typeName", typeName)
                            .navigation()
                    }
                } else {
                    // A device whose code differs from typeCode belongs to another product type.
                    showTipDialog(getString(R.string.scan_no_match))
                }
            } else {
                // A null reply or a blank code both land here.
                showTipDialog(getString(R.string.scan_no_online))
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        Log.i("11111", "onScanQRCodeSuccess result=" + result)
        // Camera results go through the same parsing as photo results.
        decodeResult(result)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        Toast.makeText(baseContext, "打开相机出错", Toast.LENGTH_SHORT).show();
    }

    override fun onStart() {
        super.onStart()
        // The camera restarts each time the screen becomes visible, pairing with stopCamera in
        // onStop.
        findViewById<ZXingView>(R.id.zxing_view).startCamera()
        findViewById<ZXingView>(R.id.zxing_view).startSpotAndShowRect()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxing_view).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxing_view).onDestroy()
        super.onDestroy()
    }

    // Takes the device sn between "sn=" and "&sign" in the scanned text
    fun decodeResult(result: String?) {
        // Empty or null text, text without both markers, and an empty serial all show the same not
        // found dialog.
        if (result == null || result.length <= 0) {
            showTipDialog(getString(R.string.scan_no_find))
            return
        }

        var start = -1
        var end = -1
        var sn = ""

        if (result.contains("sn=") && result.contains("&sign=")) {
            // The first "sn=" and the first "&sign" are used. For "id=1&sn=AB12&sign=9", start is
            // 5 and end is 12, so substring(8, 12) gives "AB12".
            start = result.indexOf("sn=")
            end = result.indexOf("&sign")
            sn = ""
            // When "&sign" comes before "sn=", start + 3 exceeds end, sn stays empty and the not
            // found dialog follows.
            if (start + 3 <= end) {
                sn = result.substring(start + 3, end)
            }
        } else {
            showTipDialog(getString(R.string.scan_no_find))
            return
        }
        Log.i("111111", "111111 sn=" + sn)
        if (!TextUtils.isEmpty(sn)) {
            // device_sn is set before the request so the observer compares against this scan's
            // serial.
            device_sn = sn
            viewModel.getDeviceInfo(sn)
        } else {
            showTipDialog(getString(R.string.scan_no_find))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_flashlight -> {
                // The icon's selected state records whether the flashlight is on, so each tap
                // toggles both.
                if (findViewById<ImageView>(R.id.iv_flashlight).isSelected) {
                    findViewById<ImageView>(R.id.iv_flashlight).isSelected = false
                    findViewById<ZXingView>(R.id.zxing_view).closeFlashlight()
                } else {
                    findViewById<ImageView>(R.id.iv_flashlight).isSelected = true
                    findViewById<ZXingView>(R.id.zxing_view).openFlashlight()
                }
            }
            R.id.iv_pic -> {
                PermissionDialogUtil.showLocationDialog(
                    this,
                    "EXTERNAL_PERMISSION",
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    getString(R.string.permission_title),
                    "选择相册图片需要存储权限，请您确认授权，否则无法使用该功能"
                ) {
                    // The callback's 1 means storage access was granted. -1 gets a hint to use
                    // system settings, and any other value gets a plain request to allow access.
                    when (it) {
                        1 -> {//打开权限
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            // The picker is limited to openable images, and read access to the
                            // returned Uri is requested.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.type = "image/*"
                            startActivityForResult(
                                Intent.createChooser(intent, "File Browser"),
                                PHOTO_ALBUM_REQUEST
                            )
                        }
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启存储权限", Toast.LENGTH_LONG)
                        }
                        else -> {
                            ToastUtil.showToast("请开启存储权限", Toast.LENGTH_LONG)
                        }
                    }
                }
            }
        }
    }

    private fun showTipDialog(tipWord: String) {
        // Touches outside the dialog do not close it, so the user must pick exit, which finishes
        // the screen, or rescan, which restarts spotting.
        AlertDialog.Builder(this).setTitle("")
            .setMessage(tipWord)
            .setNegativeButton(getString(R.string.exit)) { dialog, which ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton(R.string.rescan) { dialog, which ->
                dialog.dismiss()
                findViewById<ZXingView>(R.id.zxing_view).startSpot()

            }.show().setCanceledOnTouchOutside(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_ALBUM_REQUEST && resultCode == RESULT_OK) {
            val uri = data?.data
            var path: String? = null
            uri?.let {
                // The Uri is turned into a file path. A missing Uri or an unresolved path both end
                // in the no QR code toast.
                path = UriToPathUtils.getRealPathFromUri(this, it)
            }
            if (path == null) {
                ToastUtil.showToast("照片中未识别到二维码", Toast.LENGTH_LONG)
                return
            }
            // The image is compressed first, then decoded for every scan type with photo mode off.
            val bitmap: Bitmap = ScanUtil.compressBitmap(activity, path)
            //图像识别调用解析Bitmap结果
            val options: HmsScanAnalyzerOptions =
                HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE)
                    .setPhotoMode(false).create()
            val hmsScans: Array<HmsScan?> = ScanUtil.decodeWithBitmap(activity, bitmap, options)
            runOnUiThread {
                // 处理解析结果
                if (hmsScans.size > 0 && !TextUtils.isEmpty(hmsScans?.get(0)?.originalValue)) {
                    decodeResult(hmsScans?.get(0)?.originalValue!!)
                } else {
                    ToastUtil.showToast("照片中未识别到二维码", Toast.LENGTH_LONG)
                }
            }
        }
    }


    /**
     * Tells the base activity which view model class to create for viewModel.
     */
    override fun setVMClass(): Class<GetDeviceInfoViewModel> {
        return GetDeviceInfoViewModel::class.java
    }

}
