/*
 * Checks for and installs an app update. initView sends the Android ID, version code, SDK level
 * and locale to CommonViewModel, then reacts to updateBean by showing UpdateDialog or finishing.
 * Tapping update downloads through DownloadUtil with this activity as listener, so progress,
 * finish and error callbacks come back here and are moved to the UI thread. After the download,
 * AndPermission starts the install, and isInstall makes onResume close the activity when the user
 * returns.
 */
package com.melrirex.supper.basecommon.activity

import android.os.Build
import android.widget.Toast
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.DownloadListener
import com.melrirex.base.utils.DownloadUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.supper.basecommon.widget.UpdateDialog
import com.yanzhenjie.permission.AndPermission
import java.io.File

class UpdateActivity : BaseViewModelActivity<CommonViewModel>(), DownloadListener {

    /*
    * 提示框
    * */
    private lateinit var updateDialog: UpdateDialog

    /*
    * 更新地址
    * */
    private var updateUrl: String? = ""

    /*
    * 是否是跳转安装界面
    * */
    private var isInstall = false

    override fun getLayoutId() = R.layout.activity_update

    override fun initView() {
        super.initView()

        updateDialog = UpdateDialog(this)

        //来源 ： 非0时无更新需提示
        val from = intent.getIntExtra("from", 0)

        /*
        * 立即更新
        * */
        updateDialog.setOnUpdateClickListener {
            // With no url from the check, the tap does nothing and the dialog stays as it is.
            if (!updateUrl.isNullOrEmpty()) {
                DownloadUtil.downloadFile(updateUrl, this)
                updateDialog.showDownloadView()

            }
        }

        /*
        * 取消
        * */
        updateDialog.setOnCancelClickListener {
            updateDialog.dismiss()
            finish()
        }

        stateObserver(true, false, {
            finish()
        }, false)

        /*
        * 更新检测结果
        * */
        getViewModel().updateBean.observe(this) {
            // Only isupgrade 1 counts as an update. Any other value finishes the activity, with a
            // toast only when it was opened with a non-zero from.
            if (it.isupgrade == 1) {
                updateUrl = it.url
                updateDialog.setUpdateContent(it.notice)
                updateDialog.showCancelBtn(it.isforce)
                updateDialog.show()
            } else {
                if (from != 0) {
                    ToastUtil.showToast(getString(R.string.no_version_update_tip), Toast.LENGTH_SHORT)
                }
                finish()
            }

        }
        val requestBean = UpdateRequestBean(
            AppUtil.getAndroidID(this@UpdateActivity),
            AppUtil.getVersionCode(this@UpdateActivity).toString(),
            Build.VERSION.SDK_INT.toString(),
            "zh_CN"
        )
        getViewModel().checkUpdate(requestBean)

    }

    override fun setVMClass() = CommonViewModel::class.java

    override fun onProgress(currentLength: Long, contentLength: Long) {
        runOnUiThread {
            // This gives the percentage: 512 of 2048 bytes is 0.25 times 100, or 25. Float
            // division avoids the 0 that Long division would give. A contentLength of 0 yields
            // Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
            val size = currentLength / ((contentLength * 1f)) * 100
            updateDialog.setProgress(size.toInt())
        }
    }

    override fun onFinish(path: String) {
        runOnUiThread {
            updateDialog.dismiss()
            val file = File(path)

            AndPermission.with(this)
                .install()
                .file(file)
                .onGranted {
                    // onGranted only sets the flag; the activity finishes in onResume once the
                    // installer hands focus back.
                    isInstall = true
                }
                .onDenied {
                    ToastUtil.showToast(getString(R.string.cancel_install), Toast.LENGTH_SHORT)
                    finish()
                }
                .start()
        }
    }

    override fun onError(err: String) {
        runOnUiThread {
            // A download error only shows a toast. The dialog stays in its download view and the
            // activity stays open.
            ToastUtil.showToast(err, Toast.LENGTH_SHORT)
        }

    }

    override fun onDownloadStart() {


    }

    override fun onResume() {
        super.onResume()
       if (isInstall){
           finish()
       }
    }




}
