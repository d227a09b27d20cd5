/*
 * Shows login and register as two fragments in one container, switched by two tabs, and holds
 * startup work until privacy consent is given. initView adds the login fragment first, then either
 * shows the consent dialog or, with consent already stored, enables location consent and calls
 * initUM at once. A tab click runs switchMode to move the highlight, then switchFragment, which
 * relies on preIndex and currentFragment naming the fragment on screen.
 */
package com.melrirex.superApp.user.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.fragment.LoginFragment
import com.melrirex.superApp.user.fragment.RegisterFragment
import com.melrirex.supper.basecommon.util.agreePrivacyPolicy
import com.melrirex.supper.basecommon.util.getAgreePrivacyPolicy
import com.melrirex.supper.basecommon.widget.PrivacyPolicyDialog
import com.tencent.map.geolocation.TencentLocationManager

class LoginRegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Index in fragments of the fragment on screen: 0 is login, 1 is register.
     */
    private var preIndex = 0
    private var currentFragment: Fragment? = null
    private var fragments: ArrayList<Fragment> = ArrayList()
    private var noBackBtn = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login_register
    }


    override fun initView() {
        super.initView()
        noBackBtn = intent.getBooleanExtra("noBackBtn", false)
        if (noBackBtn) findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_login).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_register).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_switch_bg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).isSelected = true
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        fragments.add(LoginFragment())
        fragments.add(RegisterFragment())
        switchFragment(0)
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            finish()
        }

        // Until the user agrees, location consent and initUM are held back; choosing exit closes
        // the activity without running them.
        if (!getAgreePrivacyPolicy()) {
            val privacyAgreeDialog = PrivacyPolicyDialog(this)
            privacyAgreeDialog.setOnAgreeClickListener {
                agreePrivacyPolicy(true)
                TencentLocationManager.setUserAgreePrivacy(true)
                initUM()
                privacyAgreeDialog.dismiss()
            }
            privacyAgreeDialog.setOnExitClickListener {
                finish()
            }
            privacyAgreeDialog.show()
        } else {
            TencentLocationManager.setUserAgreePrivacy(true)
            initUM()
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_login -> {
                switchMode(p0)
                switchFragment(0)
            }
            R.id.tv_register -> {
                switchMode(p0)
                switchFragment(1)
            }
        }
    }


    private fun switchMode(v: View?) {
        val layoutParams = findViewById<ImageView>(R.id.iv_switch_bg).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.apply {
            // Anchoring the highlight's top and bottom to the tapped tab moves it onto that tab; v
            // must be non-null because of the !! unwrap.
            topToTop = v!!.id
            bottomToBottom = v.id
        }
        findViewById<ImageView>(R.id.iv_switch_bg).layoutParams = layoutParams

        findViewById<TextView>(R.id.tv_login).isSelected = v == findViewById<TextView>(R.id.tv_login)
        findViewById<TextView>(R.id.tv_register).isSelected = v == findViewById<TextView>(R.id.tv_register)
    }

    private fun switchFragment(index: Int) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // A fragment is added, tagged with its class name, on its first visit and only hidden or
        // shown after that, so it keeps its state. Example: from login, tapping register adds
        // fragments[1] after hiding login; tapping login then hides fragments[1] and shows
        // fragments[0].
        if (!fragments[index].isAdded) {
            currentFragment?.let { transaction.hide(it) }
            transaction.add(R.id.fl_container, fragments[index], fragments[index].javaClass.name)
        } else {
            transaction.hide(fragments[preIndex]).show(fragments[index])
        }
        currentFragment = fragments[index]
        preIndex = index
        // Commits even after the activity state was saved; the switch may then be lost when the
        // activity is restored.
        transaction.commitAllowingStateLoss()
    }
}
