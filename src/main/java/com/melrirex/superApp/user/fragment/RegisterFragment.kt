/*
 * Drives a registration screen that submits a phone number, a verification code and a password in
 * one request. The send-code click asks CaptchaViewModel for a code tagged for registration. Its
 * LiveData result disables the button and starts a 60-second countdown, which re-enables the
 * button when it ends. The register click checks the fields and calls
 * RegisterViewModel.doRegister. That call's LiveData result stores the session and opens the main
 * screen. Observers are attached in init, and the timer is cancelled in onDestroyView.
 */
package com.melrirex.superApp.user.fragment

import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import com.melrirex.superApp.user.viewmodel.RegisterViewModel
import com.melrirex.supper.basecommon.util.setUser
import com.melrirex.supper.basecommon.util.setUserId
import com.melrirex.supper.basecommon.util.setUserToken
import kotlinx.android.synthetic.main.fragment_register.*

/**
 * @Description      : 注册fragment
 */
class RegisterFragment : BaseFragment(), View.OnClickListener {

    private lateinit var registerViewModel: RegisterViewModel
    private lateinit var timer: CountDownTimer
    private lateinit var captchaViewModel: CaptchaViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun init() {
        super.init()
        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        captchaViewModel = ViewModelProviders.of(this).get(CaptchaViewModel::class.java)
        // Runs 60 000 ms in 1 000 ms steps and shows the whole seconds left: for example, 30 700
        // ms shows 30 followed by the resend suffix.
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_send_code.text = "${millisUntilFinished / 1000}${getString(R.string.minu_later_send)}"

            }

            // Restores the label and re-enables the button disabled by the captcha observer.
            override fun onFinish() {
                tv_send_code.text = getString(R.string.send_code)
                tv_send_code.isEnabled = true
            }

        }
        // On success, stores the token, user and id, and clears UserInfoManager.userInfo. It then
        // finishes the host activity, so Back does not return here. Unlike login, there is no
        // first-login branch.
        registerViewModel.register.observe(this, Observer {
            setUserToken(it.token)
            setUser(it.user)
            setUserId(it.user.id)
            UserInfoManager.userInfo = null
            //成功之后跳转至主页面。
            ARouter.getInstance().build("/main/activity_main").navigation()
            activity?.finish()

        })

        // Each captcha result disables the send button until the countdown's onFinish runs.
        captchaViewModel.captcha.observe(this, Observer {
            tv_send_code.isEnabled = false
            timer.start()
        })
        stateObserver(registerViewModel, true, false)
        stateObserver(captchaViewModel, true, false)
    }

    override fun initView() {
        iv_register.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
        iv_eyes.setOnClickListener(this)
        tv_agreements.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_register -> {
                var phone = et_phone.text.toString()
                var code = et_code.text.toString()
                var psw = et_psw.text.toString()

                // Checks run in order: phone format, agreement checkbox, password, code. The first
                // failure shows a toast and returns. Only emptiness is checked for the password
                // and the code.
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }

                if (!checkbox.isChecked) {
                    ToastUtil.showToast(getString(R.string.no_agree_tip), Toast.LENGTH_SHORT)
                    return
                }

                if (psw.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.psw_format_error), Toast.LENGTH_SHORT)
                    return
                }
                if (code.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.code_not_null), Toast.LENGTH_SHORT)
                    return
                }
                // Arguments go in the order phone, code, password.
                registerViewModel.doRegister(phone, code, psw)

            }
            R.id.tv_send_code -> {
                var phone = et_phone.text.toString()
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                // Uses the same captcha request as the login screen, but with the register purpose
                // string instead of the login one.
                captchaViewModel.getCaptcha(phone, "register")
            }
            R.id.iv_eyes -> {
                iv_eyes.isSelected = !iv_eyes.isSelected
                if (iv_eyes.isSelected) {
                    et_psw.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    et_psw.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Keeps the cursor at the end of the text after switching between plain and masked
                // display.
                et_psw.setSelection(et_psw.text.length)
            }

            //服务与条款。
            R.id.tv_agreements -> {
                ARouter.getInstance()
                    .build("/common/activity_simple_web")
                    .withString(
                        "url",
                        "https://docs.example/help-web/agreement.html"
                    )
                    .withString("title", getString(R.string.service_privacy))
                    .navigation()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown so it no longer writes to tv_send_code after the view is destroyed.
        timer.cancel()
    }
}
