/*
 * Shows the update details for one device and starts its upgrade. After inject fills
 * mGetDeviceUpdateponse, the image, name, code and update notes are drawn. centerStatus then
 * decides the screen state: 1 opens the upgrade dialog at once, 2 and 3 show the start button, and
 * anything else hides it. Pressing start refuses offline devices; otherwise it asks the view model
 * to begin the upgrade. When postUpgradeBeginUpgradeStatus emits, the same dialog opens.
 */
package com.melrirex.scenes.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.dialog.DeviceupdateDialog
import com.melrirex.scenes.dialog.DeviceupdateDialogListener
import com.melrirex.scenes.viewmodel.DevcieUpdateViewModel
import kotlinx.android.synthetic.main.activity_device_update_desc.*

class DeviceUpdateDescActivity : BaseViewModelActivity<DevcieUpdateViewModel>() {

    // Filled from the "data" intent extra by the ARouter injector
    @JvmField
    var mGetDeviceUpdateponse: GetDeviceUpdateponse = GetDeviceUpdateponse()

    override fun getLayoutId(): Int = R.layout.activity_device_update_desc

    override fun initView() {
        super.initView()
        // This must run before any read of mGetDeviceUpdateponse below; until then it holds an
        // empty default object.
        ARouter.getInstance().inject(this)
        stateObserver(true)
        backIv.setOnClickListener {
            finish()
        }
        startUpdateBt.setOnClickListener {
            // isOnline 0 only shows the offline toast, and no request is sent.
            if (mGetDeviceUpdateponse.isOnline == 0) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            viewModel.postUpgradeBeginUpgrade(mGetDeviceUpdateponse.sn)
        }
        GlideEngine.createGlideEngine().loadImage(
            this, mGetDeviceUpdateponse.deviceImg, imageIv
        )

        nameTv.text = printNoNull(mGetDeviceUpdateponse.deviceName)
        secondTitleTv.text = printNoNull(mGetDeviceUpdateponse.deviceCode)

        // The notes block appears only when centerResult exists and updateContent is not empty.
        if (mGetDeviceUpdateponse.centerResult != null && !isEmptyStr(mGetDeviceUpdateponse.centerResult.updateContent)) {
            updateContentLL.visibility = View.VISIBLE
            updateContentTv.text = printNoNull(mGetDeviceUpdateponse.centerResult.updateContent)
        } else {
            updateContentLL.visibility = View.GONE
        }

        when (mGetDeviceUpdateponse.centerStatus) {
            1 -> {
                // On this path, every dismissal closes the activity, whatever isShelfDis is.
                DeviceupdateDialog(mGetDeviceUpdateponse.sn, this, viewModel, object : DeviceupdateDialogListener {
                    override fun dismissListener(isShelfDis: Boolean) {
                        finish()
                    }
                }).show()
            }
            2 -> {
                startUpdateBt.visibility = View.VISIBLE
            }
            3 -> {
                startUpdateBt.visibility = View.VISIBLE
            }
            // Status 6 is handled the same way as any unlisted status.
            6 -> {
                startUpdateBt.visibility = View.GONE
            }
            else -> {
                startUpdateBt.visibility = View.GONE
            }
        }

        initObserve()
    }

    private fun initObserve() {
        // Unlike status 1, dismissing with isShelfDis true keeps the page open. False closes it.
        viewModel.postUpgradeBeginUpgradeStatus.observe(this) {
            DeviceupdateDialog(mGetDeviceUpdateponse.sn, this, viewModel, object : DeviceupdateDialogListener {
                override fun dismissListener(isShelfDis: Boolean) {
                    if (!isShelfDis) {
                        finish()
                    }
                }
            }).show()
        }
    }

    override fun setVMClass(): Class<DevcieUpdateViewModel> = DevcieUpdateViewModel::class.java
}
