/*
 * Screen that shares a device, identified by the routed serial number, with another user by phone
 * number. initView injects sn, then observes the share response to show a success toast and close.
 * The button checks that the phone field is not empty before calling shareDevice.
 */
package com.melrirex.scenes.activity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.scenes.R
import com.melrirex.scenes.viewmodel.DeviceShareViewModel
import kotlinx.android.synthetic.main.activity_device_share_main.*

class DeviceShareActivity : BaseViewModelActivity<DeviceShareViewModel>() {


    @Autowired
    @JvmField
    var sn: String = ""

    override fun setVMClass(): Class<DeviceShareViewModel> {
        return DeviceShareViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_share_main
    }

    override fun initView() {
        super.initView()
        // This must run before the button can be pressed, because otherwise sn stays an empty
        // string and shareDevice gets no serial number.
        ARouter.getInstance().inject(this@DeviceShareActivity)

        stateObserver(true)
        getViewModel().mDeviceShareResponse.observe(this) {
            ToastUtils.showShort(getString(R.string.share_success))
            finish()
        }
        querySarebt.setOnClickListener {
            val phoneNum = phoneEt.text.toString()
            // An empty phone number shows a prompt and sends no request.
            if (phoneNum.isEmptyStr()) {
                ToastUtils.showShort(getString(R.string.input_phone_num))
                return@setOnClickListener
            }
            getViewModel().shareDevice(sn, phoneNum)

        }
    }
}
