/*
 * Turns taps on the settings screen's four rows into navigation. The account row opens a routed
 * page by its ARouter path. The privacy and agreement rows both open the shared web-page route
 * with the same url extra and different titles. The filing text hands a web address to the system
 * viewer.
 */
package com.melrirex.superApp.user.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R

class UserSettingActivity: BaseActivity(), View.OnClickListener{

    override fun getLayoutId(): Int {
        return R.layout.activity_user_setting
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.setting))
        // A view keeps only one click listener, so the setOnClickListener(this) below replaces
        // this lambda and account taps go through onClick.
        findViewById<LinearLayout>(R.id.accountSafeLL).setOnClickListener {
            ARouter.getInstance()
                .build("/user/activity/accountSafe")
                .navigation()
        }
        findViewById<LinearLayout>(R.id.accountSafeLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_privacy_clause).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_user_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.filingTv).setOnClickListener(this)
    }

    /**
     * Dispatches on the tapped view's id; a null view or an unlisted id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.accountSafeLL -> {
                    ARouter.getInstance()
                        .build("/user/activity/accountSafe")
                        .navigation()
            }
            // The title extra is read from string resources when the row is tapped, so it follows
            // the current locale.
            R.id.ll_privacy_clause -> {
                ARouter.getInstance().build("/common/activity_simple_web").withString("url","https://manual.vendor.example/help-web/agreement.html")
                    .withString("title",getString(R.string.privacy_clause))
                    .navigation()
            }
            R.id.ll_user_agreement -> {
                ARouter.getInstance().build("/common/activity_simple_web").withString("url","https://manual.vendor.example/help-web/agreement.html")
                    .withString("title",getString(R.string.user_agreement))
                    .navigation()
            }
            R.id.filingTv -> {
                // ACTION_VIEW with an https Uri lets the system choose a browser; startActivity
                // throws ActivityNotFoundException if nothing can handle it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"))
                startActivity(intent);
            }
        }
    }
}
