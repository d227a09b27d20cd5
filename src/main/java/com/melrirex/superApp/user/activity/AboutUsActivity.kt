/*
 * Shows the about-us screen and opens agreement pages. Each of the two text links routes through
 * ARouter to a shared web-view screen, passing the page address and a localized title.
 */
package com.melrirex.superApp.user.activity

import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R

const val URL_ABOUT_US = "http://vendor.example/brand"

class AboutUsActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initView() {
        super.initView()
        // Fills any ARouter-injected fields of this activity before its views are wired.
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.privacy_policy_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.user_service_agreement).setOnClickListener(this)

    }

    /**
     * Both links build the same route with url and title extras, and only the title string
     * differs. Taps on any other view do nothing.
     */
    override fun onClick(v: View?) {
        var url: String;
        when (v?.id) {
            R.id.privacy_policy_about_us -> {
                url = "https://manual.example/help-web/agreement.html"
                ARouter.getInstance().build("/common/activity_simple_web").withString("url", url)
                    .withString("title", getString(R.string.privacy_clause)).navigation()
            }
            R.id.user_service_agreement -> {
                url = "https://manual.example/help-web/agreement.html"
                ARouter.getInstance().build("/common/activity_simple_web").withString("url", url)
                    .withString("title", getString(R.string.user_service_agreement_text))
                    .navigation()
            }
            else -> {
            }
        }
    }

}
