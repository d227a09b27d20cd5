/*
 * Drives a phone login screen that submits either a password or a verification code, chosen by a
 * mode toggle. Clicks go through onClick. The send-code button asks CaptchaViewModel for a code.
 * The login button checks the phone, the agreement checkbox and the single input field before
 * calling LoginViewModel.login. Results come back through the LiveData observers set up in init: a
 * captcha result starts a 60-second resend countdown, and a login result stores the session and
 * leaves for the next screen. loginType is the shared state that the mode toggle writes and the
 * login click reads to pick which argument carries the field's text.
 */
package com.melrirex.superApp.user.fragment

import android.content.Intent
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputType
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
import com.melrirex.superApp.user.activity.ForgetPswActivity
import com.melrirex.superApp.user.activity.SetPswActivity
import com.melrirex.superApp.user.activity.TestActivity
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import com.melrirex.superApp.user.viewmodel.LoginViewModel
import com.melrirex.supper.basecommon.util.setUser
import com.melrirex.supper.basecommon.util.setUserId
import com.melrirex.supper.basecommon.util.setUserToken
import kotlinx.android.synthetic.main.fragment_login.*

/**
 * @Description      : 登录页面，支持密码登录与验证码登录两种方式切换。
 */

class LoginFragment : BaseFragment(), View.OnClickListener {

    // Login type values passed to LoginViewModel.login; loginType always holds one of these two.
    companion object {
        const val MOBILE = "mobile"
        const val MOBILE_CAPTCHA = "mobileCaptcha"
    }

    // Starts in password mode, which matches the input setup done in initView, and is changed only
    // by the tv_login_mode click.
    private var loginType = MOBILE
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var captchaViewModel: CaptchaViewModel


    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    private lateinit var timer: CountDownTimer

    override fun init() {
        super.init()
        // The view models are fetched before the observers below attach to their LiveData, so the
        // lateinit fields are set by the time any result arrives.
        captchaViewModel = ViewModelProviders.of(this).get(CaptchaViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Counts down 60 000 ms in 1 000 ms steps, showing whole seconds because the integer
        // division drops the fraction: for example, 59 400 ms left shows 59 followed by the resend
        // suffix.
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_send_code.text =
                    "${millisUntilFinished / 1000}${getString(R.string.minu_later_send)}"

            }

            // Restores the label and re-enables the send button that the captcha observer
            // disabled.
            override fun onFinish() {
                tv_send_code.text = getString(R.string.send_code)
                tv_send_code.isEnabled = true
            }

        }
        // Each captcha result disables the send button and restarts the countdown, so no new
        // request can be made until onFinish runs.
        captchaViewModel.captcha.observe(this, Observer {
            tv_send_code.isEnabled = false
            timer.start()
        })

        // On success, stores the token, user and user id, and resets the cached
        // UserInfoManager.userInfo to null before leaving the screen.
        loginViewModel.loginBean.observe(this, Observer {
            setUserToken(it.token)
            setUser(it.user)
            setUserId(it.user.id)
            UserInfoManager.userInfo = null

            //判断是否为初次登录，初次登录设置密码，反之直接进入主页面

            if (it.firstLogin) {
                // Both branches finish the host activity, so Back does not return to the login
                // screen.
                startActivity(Intent(activity, SetPswActivity::class.java))
                activity?.finish()
            } else {
                ARouter.getInstance().build("/main/activity_main").navigation()
                activity?.finish()
            }

        })
        stateObserver(captchaViewModel, true, false)
        stateObserver(loginViewModel, true, false)
    }

    /**
     * 初始化点击事件
     */
    override fun initView() {
        tv_login_mode.setOnClickListener(this)
        tv_forget_psw.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
        iv_login.setOnClickListener(this)
        et_phone_login.setOnClickListener(this)
        iv_eyes.setOnClickListener(this)
        tv_agreements.setOnClickListener(this)
        tv_test.setOnClickListener(this)
        // Sets the field up for password entry with a 20-character limit, the same state the mode
        // toggle restores when switching back.
        et_psw.setHint(R.string.input_psw)
        et_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        et_psw.filters = arrayOf(InputFilter.LengthFilter(20))
        iv_eyes.visibility = View.VISIBLE
        AppUtil.switchPasswordState(false, null, et_psw)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            // The current mode is read from the label text. While the label shows the code_login
            // string the screen is in password mode, and a click switches to code mode and
            // relabels it psw_login as the way back.
            R.id.tv_login_mode -> {
                //进行登录模式转换。
                if (tv_login_mode.text == getString(R.string.code_login)) {
                    tv_login_mode.text = getString(R.string.psw_login)
                    tv_send_code.visibility = View.VISIBLE
                    loginType = MOBILE_CAPTCHA
                    et_psw.setHint(R.string.input_code)
                    // Code mode takes digits only and hides the eye toggle; the 20-character
                    // filter set earlier stays in place.
                    et_psw.inputType = InputType.TYPE_CLASS_NUMBER
                    iv_eyes.visibility = View.GONE
                    AppUtil.switchPasswordState(true, null, et_psw)
                } else {
                    tv_login_mode.text = getString(R.string.code_login)
                    tv_send_code.visibility = View.GONE
                    loginType = MOBILE
                    et_psw.setHint(R.string.input_psw)
                    et_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    et_psw.filters = arrayOf(InputFilter.LengthFilter(20))
                    iv_eyes.visibility = View.VISIBLE
                    AppUtil.switchPasswordState(false, null, et_psw)
                }
                // Clearing the shared field keeps a typed password from being sent as a code, or
                // the other way round.
                et_psw.setText("")
            }
            R.id.tv_forget_psw -> {
                startActivity(Intent(activity, ForgetPswActivity::class.java))
            }

            R.id.iv_login -> {//登录
                // et_psw holds either the password or the code, depending on loginType.
                var phone = et_phone_login.text.toString()
                var psw = et_psw.text.toString()

                // Checks run in a fixed order: phone format, then the agreement checkbox, then an
                // empty field. The first failure shows a toast and returns without calling the
                // view model.
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }

                if (!checkbox.isChecked) {
                    ToastUtil.showToast(getString(R.string.no_agree_tip), Toast.LENGTH_SHORT)
                    return
                }
                if (loginType == MOBILE) {
                    if (psw.isEmpty()) {
                        Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Here the text goes in the password slot; in the code branch it goes in the
                    // code slot. The unused slot is null in each case.
                    loginViewModel.login(phone, null, psw, loginType)
                } else if (loginType == MOBILE_CAPTCHA) {
                    if (psw.isEmpty()) {
                        Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                    loginViewModel.login(phone, psw, null, loginType)
                }
            }
            R.id.tv_send_code -> {
                var phone = et_phone_login.text.toString()
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                // Requests a code for the login purpose. The button is disabled only once the
                // captcha LiveData emits, not at the click itself.
                captchaViewModel.getCaptcha(phone, "login")
            }
            R.id.iv_eyes -> {
                // Selected means the text is shown in plain form; unselected masks it.
                iv_eyes.isSelected = !iv_eyes.isSelected
                if (iv_eyes.isSelected) {
                    et_psw.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    et_psw.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the transformation changes.
                et_psw.setSelection(et_psw.text.length)
            }

            //服务与条款。
            R.id.tv_agreements -> {
                ARouter.getInstance().build("/common/activity_simple_web")
                    .withString(
                        "url",
                        "https://docs.example/help-web/agreement.html"
                    )
                    .withString("title", getString(R.string.service_privacy))
                    .navigation()
            }
            R.id.tv_test -> {
                startActivity(Intent(activity, TestActivity::class.java))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown so onTick and onFinish no longer write to tv_send_code once the view
        // is gone.
        timer.cancel()
    }

}
