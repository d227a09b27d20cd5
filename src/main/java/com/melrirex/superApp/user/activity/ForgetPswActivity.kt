/*
 * Drives a password-reset screen: the user requests a verification code for a phone number, waits
 * out a 60-second resend countdown, then submits the code with a new password typed twice. Clicks
 * are validated here and handed to ForgetPwdViewModel, and two of its LiveData streams drive the
 * UI: captcha starts the countdown and msg reports the reset result. The timer is created in
 * initView and cancelled in onDestroy, so initView must run before any click or destroy.
 */
package com.melrirex.superApp.user.activity

import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.ForgetPwdViewModel

/**
 * The same value is sent as the captcha type and as the reset request type, so the code request
 * and the reset request carry the same type.
 */
const val TYPE = "reset_pwd"

class ForgetPswActivity : BaseViewModelActivity<ForgetPwdViewModel>(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_foget_psw
    /**
     * Set in initView; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var timer: CountDownTimer
    override fun setVMClass(): Class<ForgetPwdViewModel> = ForgetPwdViewModel::class.java
    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        timer = object : CountDownTimer(60 * 1000, 1 * 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, truncated: at 59 400 ms left the label shows 59
                // followed by the resend suffix.
                findViewById<TextView>(R.id.tv_send_code).text =
                    (millisUntilFinished / 1000).toString() + getString(R.string.minu_later_send)
            }

            // Restores the send label and re-enables the button that the captcha observer
            // disabled.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_send_code).text = getString(R.string.send_code)
                findViewById<TextView>(R.id.tv_send_code).isEnabled = true
            }
        }
        // Any new captcha value is taken as a successful send. The button is locked so no second
        // request can be made until the countdown ends.
        getViewModel().captcha.observe(this, {
            //发送成功显示
            findViewById<TextView>(R.id.tv_send_code).isEnabled = false

            timer.start()
        })
        getViewModel().msg.observe(this, {

            // Reads msg.value instead of the observer argument. Exactly "OK" counts as success,
            // shows a toast and closes the screen, while any other text is shown as the error
            // toast.
            if (getViewModel().msg.value == "OK") {
                ToastUtil.showToast(getString(R.string.modify_success))
                finish()
            } else {
                ToastUtil.showToast(getViewModel().msg.value)
            }
        })

        findViewById<TextView>(R.id.tv_app_name).visibility = View.GONE
        findViewById<TextView>(R.id.tv_welcome).text = getString(R.string.find_psw)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_eyes).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_eyes_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_send_code -> {
                val phone = findViewById<EditText>(R.id.et_phone).text.toString()
                if (phone.isBlank()) {
                    ToastUtils.showShort(getString(R.string.input_phone_num))
                    return
                }
                // Only the length is checked: 10 characters are rejected and 11 or more pass, with
                // no digit check or upper bound.
                if (phone.length < 11) {
                    ToastUtils.showShort(getString(R.string.input_right_phone_num))
                    return
                }
                getViewModel().getCaptcha(phone, TYPE)


            }
            // Checks run in the order phone, code, password, repeat, match. The first failure
            // toasts and returns, so at most one message shows per tap.
            R.id.iv_confirm -> {
                val phone = findViewById<EditText>(R.id.et_phone).text.toString()
                if (phone.isBlank()) {
                    ToastUtils.showShort(getString(R.string.input_phone_num))
                    return
                }
                if (phone.length < 11) {
                    ToastUtils.showShort(getString(R.string.input_right_phone_num))
                    return
                }
                val code = findViewById<EditText>(R.id.et_code).text.toString()
                if (code.isBlank()) {
                    ToastUtils.showShort(getString(R.string.input_code))
                    return
                }
                val psw = findViewById<EditText>(R.id.et_psw).text.toString()
                if (psw.isBlank()) {
                    ToastUtils.showShort(getString(R.string.input_new_psw))
                    return
                }
                val pswAgain = findViewById<EditText>(R.id.et_psw_again).text.toString()
                if (pswAgain.isBlank()) {
                    ToastUtils.showShort(getString(R.string.input_new_pwd_again))
                    return
                }
                // Exact comparison: "abc1" and "abc1 " differ, since only blank fields are
                // rejected, not surrounding spaces.
                if (psw != pswAgain) {
                    ToastUtils.showShort(getString(R.string.pwd_different))
                    return
                }
                // The request fields are filled before findPwd() is invoked, since the call takes
                // no arguments and the request object lives on the ViewModel.
                getViewModel().findPwdRequest.account = phone
                getViewModel().findPwdRequest.type = TYPE
                getViewModel().findPwdRequest.newPassword = psw
                getViewModel().findPwdRequest.captcha = code
                getViewModel().findPwd()


            }
            // Selected means visible: each tap flips isSelected, then shows plain text when
            // selected and masks it otherwise.
            R.id.iv_eyes -> {
                findViewById<ImageView>(R.id.iv_eyes).isSelected =
                    !findViewById<ImageView>(R.id.iv_eyes).isSelected
                if (findViewById<ImageView>(R.id.iv_eyes).isSelected) {
                    findViewById<EditText>(R.id.et_psw).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.et_psw).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_psw)
                    .setSelection(findViewById<EditText>(R.id.et_psw).text.length)  // 焦点停留在最后
            }

            // Same toggle for the repeat field, with its own eye icon and state.
            R.id.iv_eyes_confirm -> {
                findViewById<ImageView>(R.id.iv_eyes_confirm).isSelected =
                    !findViewById<ImageView>(R.id.iv_eyes_confirm).isSelected
                if (findViewById<ImageView>(R.id.iv_eyes_confirm).isSelected) {
                    findViewById<EditText>(R.id.et_psw_again).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.et_psw_again).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_psw_again)
                    .setSelection(findViewById<EditText>(R.id.et_psw_again).text.length)  // 焦点停留在最后
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown, which would otherwise keep this screen and update its views.
        timer.cancel()
    }


}
