/*
 * Lets the user confirm account unregistration in a dialog and asks the view model to do it. Once
 * the view model reports success, the activity clears local user data, broadcasts a logout, opens
 * the main route and closes.
 */
package com.melrirex.superApp.user.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.UnregisterViewModel
import com.melrirex.superApp.user.widget.UnregisterDialog
import com.melrirex.supper.basecommon.util.removeUserInfo
import kotlinx.android.synthetic.main.activity_unregister.*

class UnregisterActivity : BaseViewModelActivity<UnregisterViewModel>(){
    var unregisterDialog: UnregisterDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_unregister
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.unregister_tip_title))
        // A false value is ignored, so the activity stays open and the user data is kept.
        viewModel.unregisterSuccess.observe(this) {
            if (it) {
                removeUserInfo()
                UserInfoManager.userInfo = null
                // Other observers of the "log_out" channel get the string "1".
                LiveEventBus.get("log_out", String::class.java).post("1")
                ARouter.getInstance().build("/main/activity_main").navigation()
                finish()
            }
        }
        tv_confirm.setOnClickListener {
            // The dialog and its confirm listener are created on the first tap only, and the same
            // dialog is reused on later taps.
            if (unregisterDialog == null) {
                unregisterDialog = UnregisterDialog(this)
                unregisterDialog?.setOnConfirmClickListener {
                    viewModel.unregister()
                    unregisterDialog!!.dismiss()
                }
            }
            unregisterDialog!!.show()
        }
    }

    override fun setVMClass(): Class<UnregisterViewModel> {
        return UnregisterViewModel::class.java
    }

}
