/*
 * Entry screen for the BLE flow. Tapping the go button checks that Bluetooth is on and then that
 * location is enabled. Only after both pass does it request location and Bluetooth permissions,
 * and it opens BleScanActivity once they are granted.
 */
package com.melrirex.bleconnect.activity

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.bleconnect.R
import com.yanzhenjie.permission.AndPermission

class BleStartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_ble_start
    }

    override fun initView() {
        super.initView()

        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }

        // Each failed check shows a toast and returns early, so the permission prompt appears only
        // when both services are already on.
        findViewById<ImageView>(R.id.goIv).setOnClickListener {
            // 判断蓝牙是否开启，如果没有开启，则提示
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }

            // 判断是否打开了定位
            if (!AppUtil.checkGPSIsOpen(this)) {
                ToastUtils.showShort(R.string.open_locate_before_use_ble)
                return@setOnClickListener
            }

            // Runtime permission request. A denial does nothing, so the user stays on this screen
            // and can tap again to retry.
            AndPermission.with(this).runtime()
                .permission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
                .onGranted {
                    startActivity(Intent(this, BleScanActivity::class.java))
                }
                .onDenied { }
                .start()
        }
    }
}
