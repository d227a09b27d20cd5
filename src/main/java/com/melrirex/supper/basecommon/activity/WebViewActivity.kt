/*
 * Hosts a web page in a WebView built at runtime, loading the url that ARouter injects from the
 * launching intent. The page talks to the app through JsInterface and through console messages
 * ("goClose", "goXiaoao") that trigger navigation. The app talks back with javascript: calls:
 * LiveEventBus "RECEIVER_DATA" strings go to AppToWebBleCmd, and MSG_DISCONNECT messages go to
 * AppToWebDisconnect. A page file request stores the chooser callback, checks camera and storage
 * permissions, and launches the camera. onActivityResult then answers that callback through
 * onActivityResultAboveL and clears it. isUploading keeps onResume from reloading the page while
 * that round trip is in progress, and fullscreen video is shown in a black holder on the window's
 * decor view.
 */
package com.melrirex.supper.basecommon.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseActivity
import com.melrirex.supper.basecommon.JsInterface
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.ble.BleTransferController
import java.io.File

class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * What code mHandler reacts to; it is removed from the queue in onDestroy.
         */
        const val MSG_DISCONNECT = 1
        /**
         * Request code matched in onRequestPermissionsResult for the three permissions asked for
         * by requestPermissions.
         */
        const val PERMISSION_REQUEST_CODE = 100//权限请求码
        const val PHOTO_CAMERA_REQUEST = 2
        const val PHOTO_ALBUM_REQUEST = 3
    }

    private var customView: View? = null//自定义全屏view
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null//自定义全屏请求

    /**
     * One shared full-size params instance, used both for the video view inside the holder and for
     * the holder inside the decor view.
     */
    protected val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    private var fullscreenContainer: FrameLayout? = null
    /**
     * Pending callback from onShowFileChooser; the paths that answer it (result, permission
     * denial, dialog cancel) set it back to null, and onResume reads it to decide isUploading.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null//5.0版本以上的文件上传
    /**
     * Set by takeCamera before the camera starts, read by onActivityResultAboveL; cleared on a
     * non-OK result so a cancelled capture delivers null.
     */
    private var imageUri: Uri? = null//拍照图片的uri
    /**
     * Set in initView; when true, every onResume reloads the page unless an upload is in progress.
     */
    private var isRefresh = false
    /**
     * From the "isBinding" extra: while true, the first BLE disconnect event is absorbed and the
     * flag cleared, so only a later one finishes the activity.
     */
    private var isBinding = false
    private var isUploading = false//文件上传中，返回时不刷新

    /**
     * Handler() with no looper binds to the thread that builds the activity. On MSG_DISCONNECT it
     * calls the page and re-posts itself 2000 ms later, so it repeats every 2 seconds until
     * onDestroy removes the pending message.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DISCONNECT -> {
                    Log.e("H5交互", "handler通知H5蓝牙已断开")
                    webView.loadUrl("javascript:AppToWebDisconnect(0)")
                    sendEmptyMessageDelayed(MSG_DISCONNECT, 2000)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installs a VmPolicy built with no detection options, replacing any VM policy set before.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
    }



    /**
     * Stays "" until ARouter.inject in initView fills it from the "url" extra.
     */
    @Autowired(name = "url")
    @JvmField
    var url: String = ""
    override fun initView() {
        super.initView()
        // Must run before initWebView and loadUrl; without it the page would load the default "".
        ARouter.getInstance().inject(this)

        initWebView()
        webView.addJavascriptInterface(JsInterface(this), "JsInterface")
        webView.loadUrl(url)
        Log.i("WebViewActivity", "Url=$url")
        // Any url containing the marker turns off reload-on-resume; any other url, including "",
        // turns it on.
        isRefresh = !url.contains("EC-3628C")
        isBinding = intent.getBooleanExtra("isBinding", false)
    }

    /**
     * The result data is passed on even when resultCode is not OK, so an album result can still
     * carry a URI while imageUri is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_CAMERA_REQUEST || requestCode == PHOTO_ALBUM_REQUEST) {
            if (resultCode != RESULT_OK) imageUri = null
            onActivityResultAboveL(data, requestCode)
        }
    }

    /**
     * Created in initWebView; any member that touches it before initView runs throws.
     */
    private lateinit var webView: WebView

    private fun initWebView() {
        webView = WebView(this)
        // addView gives the WebView default LinearLayout params, which is why layoutParams below
        // can be read and widened to match_parent.
        findViewById<LinearLayout>(R.id.ll_web).addView(webView)
        val layoutParams = webView.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        webView.layoutParams = layoutParams


        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.setAllowFileAccess(true)
        webSettings.allowContentAccess = true
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.domStorageEnabled = true// 开启DOM storage
        webSettings.setSupportZoom(true)
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.loadWithOverviewMode = true
        // Combined with the reload in onResume, the page is fetched again on each return to the
        // screen.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存
        webView.webViewClient = object : WebViewClient() {
            // tel: links open the dialer and return true so the WebView does not try to load them;
            // any other url returns false and the WebView loads it itself.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Each progress update below 100 asks for the loading dialog again; it is
                // dismissed at 100 or once the activity is finishing.
                if (newProgress == 100 || isFinishing) {
                    dismissLoadingDialog()
                } else {
                    showLoadingDialog(true)
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val msg = consoleMessage?.message()
                // Substring checks in order: a message containing both "goClose" and "goXiaoao"
                // only closes. The super result is returned, so logging is unchanged.
                if (!msg.isNullOrEmpty()) {
                    if (msg.contains("goClose")) {//关闭
                        goClose()
                    } else if (msg.contains("goXiaoao")) {//跳转到xiaoao
                        goXiaoao()
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }


            // Returns an empty, full-size frame as the video-loading placeholder.
            override fun getVideoLoadingProgressView(): View? {
                val frameLayout = FrameLayout(this@WebViewActivity)
                frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return frameLayout
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                // Both a view and a callback are required; showCustomView and hideCustomView rely
                // on the callback being stored.
                if (null == view || callback == null) {// 不是全屏播放状态
                    return
                }
                showCustomView(view, callback)
            }


            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The chooser params are ignored: every request goes straight to the camera.
                // Returning true tells the WebView the app will answer filePathCallback.
                mUploadCallbackAboveL = filePathCallback
                // Marks the round trip so the onResume that follows the camera or permission
                // dialog does not reload the page and drop the request.
                isUploading = true
                if (checkPermissions()) {
                    takeCamera()
                } else {
                    requestPermissions()
                }
                return true
            }
        }

        // Observed with this activity as lifecycle owner, so delivery stops with it. Each string
        // is passed inside single quotes as the argument of AppToWebBleCmd.
        LiveEventBus.get<String>("RECEIVER_DATA", String::class.java).observe(this) {
            webView.loadUrl("javascript:AppToWebBleCmd('$it')")
        }

        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java).observe(this) {
            // Without binding, a disconnect closes the page; with binding, the first disconnect
            // only clears isBinding.
            if (!isBinding)
                finish()
            else {
                isBinding = false
            }
        }

    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {
        // Result arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * 检查是否获得相机权限
     */
    private fun checkPermissions(): Boolean {
        val cameraPermission =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            )
        val writeExternalStoragePermission =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        val readExternalStoragePermission =
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        // True only when all three permissions are granted; one missing permission sends
        // onShowFileChooser to requestPermissions.
        return cameraPermission == PackageManager.PERMISSION_GRANTED &&
                writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED &&
                readExternalStoragePermission == PackageManager.PERMISSION_GRANTED
    }


    private fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second show request while one is on screen is answered at once as hidden, and the
            // current view is kept.
            callback!!.onCustomViewHidden()
            return
        }

        //显示自定义View
        val decor = window.decorView as FrameLayout
        // The holder sits over the whole window and swallows touches, so the page underneath
        // cannot be touched while video is fullscreen.
        fullscreenContainer = FullscreenHolder(this)
        fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
        customView = view
        //隐藏状态栏
        setStatusBarVisibility(false)
        // Kept so hideCustomView can tell the WebView the fullscreen view is gone.
        customViewCallback = callback
    }

    private fun hideCustomView() {
        // No-op when nothing is shown, so repeated hide calls are harmless.
        if (customView == null) {
            return
        }

        //显示状态栏
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        // Undoes showCustomView: restores the status bar, detaches the holder, then notifies the
        // stored callback.
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        customViewCallback!!.onCustomViewHidden()
        webView.visibility = View.VISIBLE
    }

    /**
     * 显示或隐藏状态栏
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        // With FLAG_FULLSCREEN as the mask, visible clears the flag (0) and hidden sets it.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }


    // 声明一个静态类继承FrameLayout实现全屏效果
    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        init {
            // Black fills the area around letterboxed video.
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            // Consumes every touch so none reach views below the holder.
            return true
        }
    }

    //获取回传的权限信息，通过判断结果数组grantResults来判断权限是否被拒绝
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults (interrupted request) leaves this true, so takeCamera still
            // runs.
            var hasAllPermissionsGranted = true

            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissionsGranted = false
                    break
                }
            }
            if (hasAllPermissionsGranted) {
                takeCamera()
            } else {
                // On any denial the page gets null, which ends its file request so it can ask
                // again.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL!!.onReceiveValue(null)
                }
                mUploadCallbackAboveL = null
            }
        }
    }


    override fun onBackPressed() {
        // Walks page history first; only with no history is "1" posted on "get_user_device" and
        // the activity closed normally.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            LiveEventBus.get("get_user_device", String::class.java)
                .post("1")
            super.onBackPressed()
        }
    }

    fun goClose() {
        // CLEAR_TOP with NEW_TASK brings the main route back to the top, then this page finishes.
        ARouter.getInstance()
            .build("/main/activity_main")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation()
        finish()
    }

    fun goXiaoao() {
        // Opens the route on top; this activity stays underneath.
        ARouter.getInstance().build("/service/activity/common").navigation()
    }

    override fun onPause() {
        super.onPause()
        // Paired with openBleIndicate in onResume, so indication runs only while this page is in
        // the foreground.
        BleTransferController.INSTANCE.stopIndicate()
    }


    override fun onResume() {
        super.onResume()
        // Example: camera flow sets isUploading true; onActivityResult answers and clears the
        // callback before onResume; onResume skips the reload, then isUploading becomes false.
        if(isRefresh && !isUploading) {
            webView.reload()
        }
        // Stays true only while a callback is still pending, for example after the permission
        // dialog, so the next resume also skips the reload.
        isUploading = mUploadCallbackAboveL != null
        BleTransferController.INSTANCE.openBleIndicate()

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("H5交互", "onDestroy")
        // Stops the repeating disconnect notice before the WebView is destroyed.
        mHandler.removeMessages(MSG_DISCONNECT)
        // The WebView is removed from its parent before destroy.
        findViewById<LinearLayout>(R.id.ll_web).removeView(webView)
        webView.destroy()
    }

    /**
     * 硬件返回键监听
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles the back key on key-up and does not call super for it: page history first,
        // otherwise goClose to the main route rather than a plain finish.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) webView.goBack() else goClose()
            true
        } else super.onKeyUp(keyCode, event)
    }

    //获取摄像头拍摄的图片，并处理图片
    private fun takeCamera() {
        var file: File? = null
        val sdDir = getExternalCacheDir()
        // The file name is the current time in milliseconds, so each capture gets a new file in
        // the external cache directory.
        file = File(sdDir?.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg")
        // From API 24 the camera gets a FileProvider content URI; below that, a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                this, "com.melrirex.superapp.fileprovider",
                file
            )
        } else {
            imageUri = Uri.fromFile(file)
        }

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The camera writes into imageUri, so the result intent's data is not needed for this
        // request.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(cameraIntent, PHOTO_CAMERA_REQUEST)
    }

    private fun takePhoto() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("选择")

        val which =
            arrayOf("相机", "相册")
        builder.setItems(which) { dialog, which ->
            dialog.dismiss()
            if (which == 0) {
                var file: File? = null
                run {
                    val sdDir = getExternalCacheDir()
                    file = File(sdDir?.getAbsolutePath() + "/1.jpg")
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(
                        this,
                        "com.melrirex.superapp.fileprovider",
                        file!!
                    )
                } else {
                    imageUri = Uri.fromFile(file)
                }
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(intent, PHOTO_CAMERA_REQUEST)
            } else {
                val choosePictureIntent = Intent(Intent.ACTION_GET_CONTENT)
                choosePictureIntent.addCategory(Intent.CATEGORY_OPENABLE)
                choosePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                choosePictureIntent.setType("image/*")
                val pickPhoto =
                    Intent.createChooser(choosePictureIntent, "File Browser")
                startActivityForResult(pickPhoto, PHOTO_ALBUM_REQUEST)
            }
        }
        builder.setOnCancelListener { dialog ->
            mUploadCallbackAboveL!!.onReceiveValue(null)
            mUploadCallbackAboveL = null
        }
        builder.show()
    }


    //拍照返回
    private fun onActivityResultAboveL(
        intent: Intent?,
        requestCode: Int
    ) {
        // Expects a pending callback. Album: uses the result's data URI, or imageUri when no
        // intent came back. Camera: uses imageUri, then clears it. Other codes: null. The callback
        // is cleared in every case.
        when (requestCode) {
            PHOTO_ALBUM_REQUEST -> {
                if (intent != null) {
                    val uri = intent.data
                    if (uri != null) {
                        val result = arrayOf(uri)
                        mUploadCallbackAboveL!!.onReceiveValue(result)
                    } else {
                        mUploadCallbackAboveL!!.onReceiveValue(null)
                    }
                } else {
                    if (imageUri != null) {
                        val result = arrayOf(imageUri!!)
                        mUploadCallbackAboveL!!.onReceiveValue(result)
                    } else {
                        mUploadCallbackAboveL!!.onReceiveValue(null)
                    }
                }
            }
            PHOTO_CAMERA_REQUEST -> {
                if (imageUri != null) {
                    val result = arrayOf(imageUri!!)
                    mUploadCallbackAboveL!!.onReceiveValue(result)
                } else {
                    mUploadCallbackAboveL!!.onReceiveValue(null)
                }
                imageUri = null
            }
            else -> mUploadCallbackAboveL!!.onReceiveValue(null)
        }
        mUploadCallbackAboveL = null
    }


}
