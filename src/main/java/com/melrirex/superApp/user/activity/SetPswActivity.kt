/*
 * Sets a password from one field: tapping the next arrow passes the raw text to setPsw, and when
 * setPswBean emits, the app routes to /main/activity_main through ARouter and closes this screen.
 */
package com.melrirex.superApp.user.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.SetPswViewModel

class SetPswActivity : BaseViewModelActivity<SetPswViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_set_psw
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this@SetPswActivity)
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { finish() }
        stateObserver(true)
        viewModel.setPswBean.observe(this) {
            ARouter
                .getInstance()
                .build("/main/activity_main")
                .navigation()
            finish()
        }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener { view: View? ->
            val strPsw = findViewById<EditText>(R.id.et_psw).text.toString()
            viewModel.setPsw(strPsw)
        }
    }

    override fun setVMClass(): Class<SetPswViewModel> {
        return SetPswViewModel::class.java
    }

}
