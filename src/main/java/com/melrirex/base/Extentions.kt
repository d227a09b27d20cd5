/*
 * Holds shared extensions: a ViewModel coroutine launcher that turns failures into a Fail
 * loadState, a response unwrapper that returns data only on errCode "0" and otherwise reacts to
 * the code and throws, and dp-to-pixel conversions. An exception thrown by dataConvert inside a
 * launch block, if not caught there, reaches the launcher's handler, so a bad response both shows
 * its toast and sets Fail. dp2px and toPx read metrics from BaseApp.appContext, so
 * BaseApp.onCreate must have run first; the px properties use system resources instead.
 */
package com.melrirex.base

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseApp
import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.base.bean.LoadState.Fail
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun BaseViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {}
): Job {
    // Only uncaught failures of the launched coroutine reach this handler; it sets loadState,
    // prints the stack trace, then passes the throwable to onError.
    val errorHandler = CoroutineExceptionHandler { _, throwable ->
        if (throwable.message.toString().startsWith("Failed to connect") or throwable.message.toString().startsWith("Unable to resolve")) {
            loadState.value = Fail("网络连接失败，请检查网络")
        } else {
            // A null message gives Fail with an empty string.
            loadState.value = Fail(throwable.message ?: "")
        }
        throwable.printStackTrace()
        onError(throwable)
    }
    // The finally block runs onComplete on success, failure and cancellation, before the handler
    // receives the exception.
    return viewModelScope.launch(errorHandler) {
        try {
            block()
        } finally {
            onComplete()
        }
    }

}

/**
 * Any code other than "0" first triggers its side effect and then always throws with errMsg, so
 * callers never receive data on failure.
 */
fun <T> BaseResponseBean<T>.dataConvert(): T {
    val errorCode = this.errCode
    if (errorCode == "0") {
        return this.data
    } else {
        when (errorCode) {
            "E0000" -> {
                ToastUtil.showToast("设备型号已变动获取不到", Toast.LENGTH_SHORT)
            }
            "E0300" -> {
                // Expired login clears the stored token, user and id, posts "1" on token_expired,
                // then opens the login route.
                SpUtil.remove("user_token")
                SpUtil.remove("com.melrirex.superApp.user.user")
                SpUtil.remove("user_id")
                ToastUtil.showToast("登录过期，请重新登录", Toast.LENGTH_SHORT)
                //登录失效，跳转登录
                LiveEventBus.get("token_expired", String::class.java).post("1")
                ARouter.getInstance().build("/user/activity_login").navigation()
            }
            "E2102" -> { //不做处理
            }
            "E03023" -> {
                ToastUtil.showToast("账号已注册", Toast.LENGTH_SHORT)
            }
            else -> {
                ToastUtil.showToast(this.errMsg, Toast.LENGTH_SHORT)
            }
        }
        // Reached for every non-zero code, including E2102, which shows nothing.
        throw Exception(this.errMsg)
    }
}

//dp转换成px
fun Float.dp2px(): Float {
    // Uses the application's display metrics and keeps the fractional result, unlike the px
    // properties below.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        BaseApp.appContext.resources.displayMetrics
    )
}

/**
 * 把dp转换成px
 */
val Int.toPx: Int
    get() {
        val appContext = BaseApp.appContext
        val resources: Resources = appContext.resources
        //获取手机分辨率
        val metrics: DisplayMetrics = resources.displayMetrics
        //四舍五入
        val px = this * metrics.density + 0.5f

        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        return px.toInt()
    }

/**
 * @receiver Float
 * @return Float
 * @description 扩展float类型的方法，用于计算当前尺寸
 */
val Float.px: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * @receiver Int
 * @return Int
 * @description 扩展Int类型的方法，用于计算当前尺寸
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
