/*
 * A test screen that requests a registration captcha with a 60-second resend countdown, checks
 * reachability of two hosts with the system ping command, and fires test GET, POST and raw HTTP
 * captcha requests. init sets up the view model, the countdown timer and the captcha observer, and
 * initView routes every button click to onClick, which picks an action by view id. Each captcha
 * result disables the send button and starts the countdown, and the countdown's onFinish enables
 * it again. onDestroyView cancels the timer.
 */
package com.melrirex.superApp.user.fragment

import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.network.Constant
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.HttpUtils
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

class TestFragment : BaseFragment(), View.OnClickListener {
    private lateinit var captchaViewModel: CaptchaViewModel
    private lateinit var timer: CountDownTimer

    override fun getLayoutId(): Int {
        return R.layout.fragment_test
    }

    override fun init() {
        super.init()
        captchaViewModel = ViewModelProviders.of(this).get(CaptchaViewModel::class.java)

        // Counts down 60 000 ms in 1 000 ms steps, so the send button shows whole seconds left and
        // stays disabled for about a minute.
        timer = object : CountDownTimer(60 * 1000, 1 * 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so for example 45 300 ms left shows as 45
                // followed by the string resource.
                requireView().findViewById<TextView>(R.id.tv_send_code).text =
                    "" + (millisUntilFinished / 1000) + getString(R.string.minu_later_send)
            }

            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_send_code).text = getString(R.string.send_code)
                requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = true
            }
        }

        // The emitted captcha value is not read. Any emission counts as a successful send and
        // restarts the countdown.
        captchaViewModel.captcha.observe(this) {
            requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = false
            timer.start()

        }

        stateObserver(captchaViewModel, true)


    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_send_code).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_baidu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_yuming).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_get).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_put).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_orign).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_send_code -> {
                // AppUtil.phoneFormat checks the phone number first. If it fails, a toast is shown
                // and the method returns before any request, so the timer never starts.
                val phoneNo = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
                var isPhone = AppUtil.phoneFormat(phoneNo)
                if (!isPhone) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                captchaViewModel.getCaptcha(phoneNo, "register")
            }

            // ping can take up to its deadline, so it runs on its own thread; ToastUtil shows the
            // result on the main thread.
            R.id.tv_baidu -> Thread {
                if (ping("www.baidu.com")) {
                    ToastUtil.showToast("ping 百度成功", Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast("ping 百度失败", Toast.LENGTH_SHORT)
                }

            }.start()

            R.id.tv_yuming -> Thread {
                if (ping("family.app-host.example")) {
                    ToastUtil.showToast("ping 域名成功", Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast("ping 域名失败", Toast.LENGTH_SHORT)
                }
            }.start()

            R.id.tv_put -> {
                captchaViewModel.testPost()
            }

            R.id.tv_get -> {
                captchaViewModel.testGet()
            }

            R.id.tv_orign -> {

                // Calls the endpoint directly through HttpUtils with a fixed number, not through
                // the view model, so it does not trigger the captcha observer or the countdown.
                getSMSCode("13800000000")
            }
        }
    }

    /**
     * Cancelling stops any pending onTick or onFinish. Both call requireView(), which throws once
     * the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
    }

    /**
     * Runs the platform ping with 3 packets and a 100-second deadline, so this blocks its thread
     * and must not be called on the main thread. It returns true only when the process exits with
     * status 0. Any exception, such as exec failing, gives false. `result` is used only for
     * logging.
     */
    private fun ping(url: String): Boolean {
        var r = Runtime.getRuntime()
        val command = "ping -c 3 -w 100 " + url
        var result: String? = null
        try {
            val process = r.exec(command)

            val `is` = process.inputStream
            val br = BufferedReader(InputStreamReader(`is`))
            val sb = StringBuffer()
            var line: String? = null
            // Stdout is read to the end before waitFor, so the child process cannot stall on a
            // full output pipe while this thread waits for it.
            line = br.readLine()

            while (line != null) {
                sb.append(line)
                line = br.readLine()
            }
            Log.i("TTT", "result content : $sb")
            val status = process.waitFor()
            // Ends the process and closes its streams.
            process.destroy()
            if (status == 0) {//状态等于0才是连接的
                result = "successful~"
                return true
            } else {
                result = "failed~ cannot reach the IP address"
            }
        } catch (e: Exception) {
            Log.i("TTT", "result = " + result + e)
            result = "failed~ Exception"
        } finally {
            Log.i("TTT", "result = $result")
        }
        return false
    }

    /**
     * Makes a blocking GET on a new thread. The query string is built by concatenation, so mobile
     * goes into the URL as given. An empty response skips JSON parsing. A parse or network failure
     * goes to the catch block and is only logged.
     */
    private fun getSMSCode(mobile: String) {
        Thread(Runnable {
            try {
                val retStr: String = HttpUtils.get(
                    Constant.API_SERVICE + "/api/uac/v1/user/captcha?mobile=" + mobile + "&type=register&countryCode=86&platform=xiaoaoshiguang"
                )

                Log.e("1111 ", "1111 retStr=" + retStr)
                if (!TextUtils.isEmpty(retStr)) {
                    var js = JSONObject(retStr)
                    var errCode = js.optString("errCode")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Log.e("1111 ", "1111 Exception= $e")
                Log.e("1111 ", "1111 Exception= " + e.printStackTrace())
            }
        }).start()
    }
}
