/*
 * Shows a start screen whose single button asks for the camera permission at runtime and opens the
 * QR code scan page through ARouter only after the permission is granted; a denial leaves the user
 * on this screen.
 */
package com.melrirex.superihoco.wifinet.activity

import android.Manifest
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.superihoco.wifinet.R
import com.yanzhenjie.permission.AndPermission

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.QRcodeBt).setOnClickListener {
            AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted {
                    ARouter.getInstance().build("/wifi_net/activity_QR_CODE_SCAN").navigation()
                }.onDenied {

                }.start()
        }

    }
}
