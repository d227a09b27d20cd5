/*
 * Shows a web page in a web view: the url extra is injected through ARouter, the view gets the
 * shared settings and a default client, and back presses step through the page history before the
 * activity closes.
 */
package com.melrirex.shop

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.WebSettingUtils
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_shop_web_view.*

class ShopWebViewActivity : BaseActivity() {
    @JvmField
    @Autowired(name = "url")
    var url: String? = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_shop_web_view
    }

    override fun initView() {
        super.initView()
        // Injection has to run before loadUrl below, or url would still hold its empty default.
        ARouter.getInstance().inject(this)

        WebSettingUtils.setWebSettingCommon(this, wb_content)

        wb_content.webViewClient = object : WebViewClient() {

        }
        wb_content.loadUrl(url)
    }

    override fun onBackPressed() {
        if (wb_content.canGoBack()) {
            wb_content.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
