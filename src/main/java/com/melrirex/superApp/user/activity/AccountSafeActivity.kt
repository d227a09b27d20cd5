/*
 * Lists account-security entries, and each entry opens its own screen only when a user token is
 * present.
 */
package com.melrirex.superApp.user.activity

import android.content.Intent
import android.widget.LinearLayout

import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R
import com.melrirex.supper.basecommon.util.getUserToken

class AccountSafeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_account_safe

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.account_safe))

        // The token is read on every tap, not once at setup, so logging in or out while this
        // screen is open is reflected. An empty token calls noLogin() instead of navigating.
        findViewById<LinearLayout>(R.id.accountLL).setOnClickListener {
            if (getUserToken().isEmpty()) {
                noLogin()
            } else {
                startActivity(Intent(this, UserInfoActivity::class.java))
            }
        }
        findViewById<LinearLayout>(R.id.changePwdLL).setOnClickListener {
            if (getUserToken().isEmpty()) {
                noLogin()
            } else {
                startActivity(Intent(this, ModifyPwdActivity::class.java))
            }
        }
        // Same guard as the other rows, leading to the unregister screen.
        findViewById<LinearLayout>(R.id.unreigsetLL).setOnClickListener {
            if (getUserToken().isEmpty()) {
                noLogin()
            } else {
                startActivity(Intent(this, UnregisterActivity::class.java))
            }
        }
    }
}
