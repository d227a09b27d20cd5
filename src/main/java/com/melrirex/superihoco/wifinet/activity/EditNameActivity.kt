/*
 * Handles the last step of adding a device: the user names it, and once the bind call answers, the
 * screen waits three seconds, then either shows a success toast or opens the common web page for
 * the device, and closes. The image, type code and serial come from SpUtil, while the h5 path,
 * suggested name and action come from the launching intent. Tapping next sends the typed name to
 * the view model's bindDevice, whose response LiveData drives the rest.
 */
package com.melrirex.superihoco.wifinet.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.wifinet.R
import com.melrirex.superihoco.wifinet.viewmodel.EditNameViewModel
import com.melrirex.supper.basecommon.util.userId as loginUserId // Context has a hidden getUserId() that a plain call would reach
import com.melrirex.supper.basecommon.util.getUserToken
import java.util.Timer
import java.util.TimerTask

/**
 * 添加设置-设置名称
 */
class EditNameActivity : BaseViewModelActivity<EditNameViewModel>(), View.OnClickListener {
    override fun setVMClass(): Class<EditNameViewModel> = EditNameViewModel::class.java
    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)
        setBackClickListener(this);
        val imageSrc = SpUtil.get("imageSrc", "")
        val typeCode = SpUtil.get("typeCode", "")
        val sn = SpUtil.get("sn", "")
        val h5Path: String? = intent.getStringExtra("h5Path")
        val typeName: String? = intent.getStringExtra("typeName")
        val action: String? = intent.getStringExtra("action")
        findViewById<EditText>(R.id.et_device_name).setText(typeName)
        Glide.with(this).load(imageSrc)
            .into(findViewById(R.id.iv_device))

        // Each emission starts its own Timer thread with a 3000 ms delay; the loading dialog
        // covers that wait and is dismissed inside the task.
        viewModel.response.observe(this) { it ->
            showLoadingDialog()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    // Action "1" only shows a toast, posted to the UI thread; any other value,
                    // including null, opens the web page.
                    if ("1" == action) {
                        runOnUiThread {
                            ToastUtil.showToast(getString(R.string.scan_addsuc), Toast.LENGTH_LONG)
                        }
                    } else {
                        // Both branches build the same URL: h5Path "/h5/dev", user "7", typeCode
                        // "A1" and sn "S9" give "/h5/dev?userid=7&typecode=A1&sn=S9&token=…". A
                        // non-empty bluetoothName only adds isBinding true, and a null response
                        // takes this first branch.
                        if (it?.bluetoothName.isNullOrEmpty()) {
                            Log.e("地址", "run: $h5Path?userid=$loginUserId&typecode=$typeCode&sn=$sn")
                            ARouter.getInstance().build("/common/activity_web").withString("url", "$h5Path?userid=$loginUserId&typecode=$typeCode&sn=$sn&token=${getUserToken()}")
                                .withBoolean("backToHome", true).navigation()
                        } else {
                            Log.e("地址", "run: $h5Path?userid=$loginUserId&typecode=$typeCode&sn=$sn")
                            ARouter.getInstance().build("/common/activity_web").withString("url", "$h5Path?userid=$loginUserId&typecode=$typeCode&sn=$sn&token=${getUserToken()}")
                                .withBoolean("backToHome", true)
                                .withBoolean("isBinding", true).navigation()
                        }
                    }
                    // This is posted after either branch, so subscribers to get_user_device hear
                    // of every completed bind.
                    LiveEventBus.get("get_user_device", String::class.java).post("1")
                    dismissLoadingDialog()
                    finish()
                }
            }, 3000)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_device_name_edit

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_next -> {
                viewModel.bindDevice(findViewById<EditText>(R.id.et_device_name).text.toString())
            }
            R.id.iv_back -> {
                // CLEAR_TOP with NEW_TASK returns to the main screen and drops the activities
                // above it, including this one.
                ARouter.getInstance().build("/main/activity_main").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
            }
        }
    }
}
