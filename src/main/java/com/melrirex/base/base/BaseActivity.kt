/*
 * Base screen that prepares the window and status bar, loads the subclass layout, wires the shared
 * title bar and records an analytics page event. onCreate may finish early for a duplicate
 * launcher start; otherwise it applies transparency, sets the layout from getLayoutId, fixes
 * orientation and calls initView. Title-bar helpers look up fixed view ids in that layout:
 * setTitle, setRightTitle and the back-button setup skip a missing view, while setShowRight,
 * setRightClickListener and setBackClickListener need it present. One loading dialog is created on
 * first use and reused.
 */
package com.melrirex.base.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.R
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.LoadingDialog
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class BaseActivity : AppCompatActivity() {
  private var loadingDialog: LoadingDialog? = null

  lateinit var activity: AppCompatActivity

  @LayoutRes
  protected abstract fun getLayoutId(): Int

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // An activity that is not the task root but was started by a MAIN/LAUNCHER intent is finished
    // at once, and the return skips all later setup, including the activity field and analytics.
    if (!isTaskRoot) {
      val action = intent.action
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
        finish()
        return
      }
    }

    StatusBarUtil.setTransparent(this)
    activity = this
    //去除导航栏半透明蒙层
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    setContentView(getLayoutId())
    // 8.0系统上透明或浮动的窗口不锁定屏幕方向
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    } else {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//竖屏
    }
    //将白色状态栏改为黑色字体
    StatusBarUtil.setLightMode(this)
    // Runs after setContentView, so its findViewById lookups see the layout; overrides must call
    // super to keep the back button closing the screen.
    initView()

    //友盟统计界面被打开
    savePageVent()
  }

  @CallSuper
  protected open fun initView() {
    findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { finish() }
  }

  fun getTitleBarRightIv() = findViewById<ImageView>(R.id.rightIv)


  fun setTitle(str: String) {
    findViewById<TextView>(R.id.tv_title)?.text = str
  }

  fun setShowRight() {
    // Throws if the layout has no tv_right, unlike setRightTitle.
    findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
  }

  fun setRightTitle(str: String) {
    findViewById<TextView>(R.id.tv_right)?.text = str
  }

  fun setRightClickListener(listener: View.OnClickListener) {
    findViewById<TextView>(R.id.tv_right).setOnClickListener(listener)
  }

  fun setBackClickListener(listener: View.OnClickListener) {
    findViewById<ImageView>(R.id.iv_back).setOnClickListener(listener)
  }

  fun showLoadingDialog(canceledOnTouchOutside: Boolean = true, msg: String = this.getString(R.string.waiting)) {
    if (loadingDialog == null) {
      loadingDialog = LoadingDialog(this)
    }
    // Cancelability follows canceledOnTouchOutside.
    loadingDialog?.setCancelable(canceledOnTouchOutside)
    loadingDialog?.setMsg(msg)
    // The dialog is shown only when not already visible and the activity is not finishing, so
    // repeated calls just update cancelability and message.
    if (!loadingDialog!!.isShowing && !isFinishing) {
      loadingDialog?.show()
    }
  }

  fun dismissLoadingDialog() {
    loadingDialog?.apply {
      if (isShowing) this.dismiss()
    }
  }

  open fun isTranslucentOrFloating(): Boolean {
    var result = false
    var ta: TypedArray? = null
    try {
      // Reads the Window styleable and calls ActivityInfo.isTranslucentOrFloating by reflection;
      // any failure is printed and false is returned.
      val styleableRes = Class.forName("com.android.internal.R\$styleable")
        .getField("Window")[null] as IntArray
      ta = obtainStyledAttributes(styleableRes)
      val m = ActivityInfo::class.java.getMethod(
        "isTranslucentOrFloating",
        TypedArray::class.java
      )
      m.isAccessible = true
      result = m.invoke(null, ta) as Boolean
      m.isAccessible = false
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }
    // Recycled whether or not the reflective call succeeded.
    ta?.recycle()
    return result
  }


  fun noLogin() {
    ToastUtil.showToast("未登录请登录", Toast.LENGTH_SHORT)
    ARouter.getInstance().build("/user/activity_login").navigation()
  }


  /**
   * Each call resets the configuration to Configuration defaults before returning, so for example
   * fontScale becomes 1 whatever the system setting.
   */
  override fun getResources(): Resources {
    val resources = super.getResources()
    val configuration = Configuration()
    configuration.setToDefaults()
    resources.updateConfiguration(configuration, resources.displayMetrics)
    return resources
  }

  //友盟统计加载
  fun initUM() {

    UMConfigure.setLogEnabled(true)
    UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Umeng")
    UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null)
    // 设置统计场景类型为自动页面采集
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
  }

  /**
   * Logs an event named after the concrete subclass, with that name also under className; onCreate
   * calls it once the launcher check passes.
   */
  fun savePageVent() {
    val map: MutableMap<String, Any> = mutableMapOf()
    map["className"] = javaClass.simpleName
    MobclickAgent.onEventObject(this, javaClass.simpleName, map)
  }

  /**
   * Uses the activity field, which onCreate assigns, so it must not be called before onCreate.
   */
  fun savePageVent(onEventId:String) {
    MobclickAgent.onEvent(activity,onEventId,onEventId)
  }

}
