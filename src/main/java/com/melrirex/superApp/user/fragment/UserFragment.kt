/*
 * Shows the user-center screen, switching between logged-out and logged-in views based on the
 * stored token and filling in the masked phone number, nickname and avatar. Profile data arrives
 * through the view model's user-info LiveData, is cached in UserInfoManager and then drawn, and
 * each draw also asks the view model for device sharing. Menu taps are routed through ARouter.
 * Checking for updates shows an UpdateDialog that either opens a brand-specific app market or
 * downloads the package, then reports progress and installs it.
 */
package com.melrirex.superApp.user.fragment

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.UserBean
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.DownloadListener
import com.melrirex.base.utils.DownloadUtil
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.activity.UserInfoActivity
import com.melrirex.superApp.user.viewmodel.UserInfoViewModel
import com.melrirex.superihoco.BuildConfig
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.util.getUser
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.widget.UpdateDialog
import com.yanzhenjie.permission.AndPermission
import java.io.File
import java.util.Locale

const val URL_ABOUT_US = "http://vendor-site.example/brand"

/**
 * 用户中心
 */
class UserFragment : BaseViewModelFragment<UserInfoViewModel>(), View.OnClickListener, DownloadListener {

    /**
     * Created only when an update response says an upgrade exists; the download callbacks use it,
     * so they must not fire before checkUpdate has built a dialog.
     */
    private lateinit var updateDialog :UpdateDialog
    /**
     * Filled from the update response before the dialog is shown, so the update click reads the
     * current response's URL; while empty, tapping update does nothing.
     */
    private var updateUrl = ""
    private var isInstall = false
    override fun setVMClass(): Class<UserInfoViewModel> {
        return UserInfoViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun init() {
        super.init()
        stateObserver(true)
        // Every user-info response is cached before drawing, so later setState calls can draw from
        // the cache without asking the server again.
        viewModel.getUserInfo().observe(this) {
            UserInfoManager.userInfo = it
            setUserInfo()
        }
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_update).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_yijian).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_about_us).setOnClickListener(this)
        // The label is the check-update text followed by padding spaces and the version name with
        // a V prefix.
        requireView().findViewById<TextView>(R.id.tv_update).text =
            getString(R.string.check_update) + "                      V" + AppUtil.getVersionName()
    }

    override fun onResume() {
        super.onResume()
        // Running setState on each resume picks up a login or logout that happened on another
        // screen.
        setState()
    }

    fun setState() {
        if (getUserToken().isEmpty()) {
            requireView().findViewById<Group>(R.id.group_un_login).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.group_login).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.group_un_login).visibility = View.GONE
            requireView().findViewById<Group>(R.id.group_login).visibility = View.VISIBLE
            val userInfo = getUser()
            // Keeps the first three and everything from the eighth character on: for an 11-digit
            // number, the first 3 and last 4 digits stay and 4 asterisks replace the middle.
            requireView().findViewById<TextView>(R.id.tv_phone).text =
                userInfo?.mobile?.substring(0, 3) + "****" + userInfo?.mobile?.substring(7)

            // When no profile is cached, the request's result reaches the observer set up in init,
            // and that observer does the drawing.
            if (UserInfoManager.userInfo == null) {
                viewModel.getUserInfo(userInfo?.id)
            } else {
                setUserInfo()
            }
        }
    }

    private fun setUserInfo() {
        val bean = UserInfoManager.userInfo
        requireView().findViewById<TextView>(R.id.tv_name).text = bean?.nickName
        GlideEngine.createGlideEngine().loadCircleImage(
            requireContext(),
            bean?.avatar,
            requireView().findViewById(
                R.id.iv_avatar
            ),
            if (bean?.sex == 1) R.drawable.img_portrait_holder_man else R.drawable.img_portrait_holder_lady
        )

        // Runs on every draw, both from the observer and from setState when a cached profile
        // exists.
        viewModel.getDeviceShare()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_avatar -> {
                // With no cached profile, tapping the avatar asks for the profile again using the
                // user stored in preferences, and does not open the detail screen.
                if (UserInfoManager.userInfo == null) {
                    val userInfo: UserBean? = SpUtil.getObject("com.melrirex.superApp.user.user", UserBean::class.java)
                    viewModel.getUserInfo(userInfo?.id)
                } else {
                    startActivity(Intent(activity, UserInfoActivity::class.java))
                }
            }

            R.id.tv_update -> {
                checkUpdate()
            }

            R.id.tv_login -> {
                ARouter.getInstance().build("/user/activity_login").navigation()
            }

            R.id.tv_setting -> {
                ARouter.getInstance().build("/user/activity/setting").navigation()
            }

            R.id.tv_yijian -> {
                // Feedback and about-us both require a token; without one, noLogin is called.
                if (getUserToken().isEmpty()) {
                    noLogin()
                } else {
                    ARouter.getInstance().build("/user/activity/suggest").navigation()
                }
            }
            R.id.tv_about_us->{
                if (getUserToken().isEmpty()) {
                    noLogin()
                }else{
                    ARouter.getInstance().build("/user/activity/aboutAs").navigation()
                }
            }

        }
    }

    fun isHuawei(): Boolean {
        // Lowercases Build.BRAND with the default locale and returns true only for the two brand
        // strings listed; a null brand gives false.
        return if (Build.BRAND != null) {
            if (Build.BRAND.lowercase(Locale.getDefault()) == "huawei" || Build.BRAND.lowercase(Locale.getDefault()) == "honor"
            ) true else false
        } else {
            false
        }
    }

    /**
     * Asks the package manager which activities can handle a market details link for the fixed
     * package id, then launches only the one whose package matches the vendor market, with an
     * explicit component. It returns false when no handler matches, and the caller then falls back
     * to a direct download.
     */
    fun go2AppMarket(): Boolean {
        val uri = Uri.parse("market://details?id=" + "com.melrirex.superapp")
        val goToMarket = Intent("android.intent.action.VIEW", uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pm = requireContext().packageManager
        val list = pm.queryIntentActivities(goToMarket, 0)
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                val res = list[i]
                val packageName = res.activityInfo.packageName
                if (packageName.lowercase(Locale.getDefault()) == "com.huawei.appmarket") {
                    val intent = Intent("android.intent.action.VIEW", uri)
                    val cn = ComponentName(packageName, res.activityInfo.name)
                    intent.setComponent(cn)
                    requireContext().startActivity(intent)
                    return true
                }
            }
        }
        return false
    }


    fun checkUpdate() {
        // Removing earlier observers stops repeated taps from stacking observers that would each
        // open a dialog for the same response.
        viewModel.getUpdateBean().removeObservers(this)
        viewModel.getUpdateBean().observe(this) {
            if (it.isupgrade == 1) {
                updateDialog = UpdateDialog(requireContext())
                updateDialog.setOnUpdateClickListener {
                    // The market route is only tried in release builds on the listed brands; in
                    // every other case, and when no market handler is found, the APK is downloaded
                    // from updateUrl.
                    if (BuildConfig.BUILD_TYPE.contentEquals("release")) {
                        //华为手机优先跳转华为应用市场更新
                        if (isHuawei()) {
                            if (go2AppMarket()) {
                                updateDialog.dismiss()
                                return@setOnUpdateClickListener
                            }
                        }
                    }
                    if (updateUrl.isNotEmpty()) {
                        DownloadUtil.downloadFile(updateUrl, this)
                        // Switches the dialog to its progress view; onProgress and onFinish then
                        // update and close this same dialog.
                        updateDialog.showDownloadView()
                    }
                }
                updateDialog.setOnCancelClickListener {
                    updateDialog.dismiss()
                }
                updateUrl = it.url
                updateDialog.setUpdateContent(it.notice)
                // Passes the response's isforce value to the dialog's cancel-button control.
                updateDialog.showCancelBtn(it.isforce)
                updateDialog.show()
            } else {
                ToastUtil.showToast(getString(R.string.no_version_update_tip), Toast.LENGTH_SHORT)
            }
        }

        // Sent after the observer is attached, so the response is always caught. The request
        // carries the Android ID, version code, SDK level and a fixed locale tag.
        viewModel.checkUpdate(
            UpdateRequestBean(
                AppUtil.getAndroidID(requireContext()),
                AppUtil.getVersionCode(requireContext()).toString(),
                Build.VERSION.SDK_INT.toString(),
                "zh_CN"
            )
        )

    }

    override fun onDownloadStart() {

    }

    override fun onProgress(current: Long, total: Long) {
        requireActivity().runOnUiThread {
            // Percentage in floating point, truncated: 512 of 2048 bytes gives 25.0, shown as 25.
            val progress = current / (total * 1.0f) * 100
            updateDialog.setProgress(progress.toInt())
        }
    }

    override fun onFinish(path: String) {
        // Download callbacks post to the UI thread because they touch the dialog and show toasts.
        requireActivity().runOnUiThread {
            updateDialog.dismiss()
            val file = File(path)
            // AndPermission asks for install permission on the downloaded file. When granted it
            // sets isInstall; when denied it shows a cancel-install toast.
            AndPermission.with(this)
                .install()
                .file(file)
                .onGranted {
                    isInstall = true
                }
                .onDenied {
                    ToastUtil.showToast(
                        getString(com.melrirex.supper.basecommon.R.string.cancel_install),
                        Toast.LENGTH_SHORT
                    )
                }
                .start()
        }
    }

    override fun onError(err: String) {
        requireActivity().runOnUiThread {
            // Shows the download error text as it was received.
            ToastUtil.showToast(err, Toast.LENGTH_SHORT)
        }
    }

}
