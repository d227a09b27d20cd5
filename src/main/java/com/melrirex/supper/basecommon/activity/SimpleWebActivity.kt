/*
 * Shows a titled web page. ARouter injection fills url and titleStr from the launching intent,
 * then initView sets the title, applies common settings to wb_content and loads url.
 */
package com.melrirex.supper.basecommon.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.WebSettingUtils
import com.melrirex.supper.basecommon.R
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_simple_web.*

const val URL_COMMON_SENSE = "http://manual.example/help-web/common_sense/index.html"

class SimpleWebActivity : BaseActivity() {

    /*
    * 跳转链接
    * */
    @JvmField
    var url: String? = ""

    /*
    * 标题
    * */
    @JvmField
    var titleStr: String? = ""

    override fun getLayoutId() = R.layout.activity_simple_web

    override fun initView() {
        super.initView()

        // Injection has to run before the title and url are read; otherwise both keep their empty
        // defaults.
        ARouter.getInstance().inject(this)
        setTitle(titleStr ?: "")

        WebSettingUtils.setWebSettingCommon(this, wb_content)

        // Setting a client, even with no overrides, keeps link navigation inside this WebView.
        wb_content.webViewClient = object : WebViewClient(){

        }

        wb_content.loadUrl(url)

    }

}
