/*
 * Main scenes fragment that links three tiles to ARouter routes. The device-share tile checks for
 * a user token first; without one it shows a not-logged-in toast and opens the login route. The
 * shop and health tiles open their routes directly. The base fragment hooks supply the layout and
 * the view model class.
 */
package com.melrirex.scenes.fragment

import android.widget.LinearLayout
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.ToastUtil
import com.melrirex.scenes.R
import com.melrirex.scenes.viewmodel.SecenesMainViewModel
import com.melrirex.supper.basecommon.util.getUserToken

class SecenesMainFragment: BaseViewModelFragment<SecenesMainViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_secenes_temp
    }

    override fun setVMClass(): Class<SecenesMainViewModel> {
        return SecenesMainViewModel::class.java
    }

    override fun init() {
        super.init()

        viewModel.loadState.observe(this){
        }
    }

    /**
     * requireView throws if the view isn't created yet, so this must run after the layout is
     * inflated.
     */
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.deviceShareLL).setOnClickListener {
            // An empty token counts as not logged in.
            if(getUserToken().isEmpty()){
                ToastUtil.showToast(getString(R.string.no_login_yet), Toast.LENGTH_SHORT)
                ARouter.getInstance().build("/user/activity_login").navigation()
            }else{
                ARouter.getInstance().build("/scenes/deviceshare/activity/deviceManager").navigation()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.shopLL).setOnClickListener {
            ARouter.getInstance().build("/scenes/shop/activity/shopinfo").navigation()
        }
        requireView().findViewById<LinearLayout>(R.id.healthLL).setOnClickListener {
            ARouter.getInstance().build("/scenes/health/activity/healthlist").navigation()
        }
    }

}
