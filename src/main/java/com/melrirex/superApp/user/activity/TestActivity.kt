/*
 * Shows a login/register screen with its login and register tabs and switch background hidden,
 * placing a single fragment in the container and asking for privacy-policy consent before location
 * privacy is enabled and initUM runs. Fragments are kept in a list and shown through
 * switchFragment, which records the visible fragment and its index so the next switch knows what
 * to hide.
 */
package com.melrirex.superApp.user.activity

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.fragment.TestFragment
import com.melrirex.supper.basecommon.util.agreePrivacyPolicy
import com.melrirex.supper.basecommon.util.getAgreePrivacyPolicy
import com.melrirex.supper.basecommon.widget.PrivacyPolicyDialog
import com.tencent.map.geolocation.TencentLocationManager
import kotlinx.android.synthetic.main.activity_login_register.*

class TestActivity : BaseActivity(), View.OnClickListener {
    private var currentFragment: Fragment? = null
    private var preIndex = 0
    private var noBackBtn = false
    private var fragments: ArrayList<Fragment> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_login_register
    }

    override fun initView() {
        super.initView()
        // The extra defaults to false; when it is true the back icon becomes INVISIBLE rather than
        // GONE, so it still takes up its layout space.
        noBackBtn = intent.getBooleanExtra("noBackBtn", false)
        if (noBackBtn) {
            iv_back.visibility = View.INVISIBLE
        }
        tv_login.visibility = View.GONE
        tv_register.visibility = View.GONE
        iv_switch_bg.visibility = View.GONE
        tv_login.setOnClickListener(this)
        tv_login.isSelected = true
        tv_register.setOnClickListener(this)
        // The fragment must be in the list before switchFragment(0), which indexes into it.
        fragments.add(TestFragment())
        switchFragment(0)
        iv_back?.setOnClickListener { finish() }
        // Without stored consent, the dialog's agree action saves the choice, tells the location
        // SDK, runs initUM and closes the dialog, while exit finishes the activity. With stored
        // consent, both calls run at once, so initUM only runs after agreement.
        if (!getAgreePrivacyPolicy()) {
            val dialog = PrivacyPolicyDialog(this)
            dialog.setOnAgreeClickListener {
                agreePrivacyPolicy(true)
                TencentLocationManager.setUserAgreePrivacy(true)
                //初始化友盟
                initUM()
                dialog.dismiss()
            }
            dialog.setOnExitClickListener {
                finish()
            }
            dialog.show()
        } else {
            TencentLocationManager.setUserAgreePrivacy(true)
            //初始化友盟
            initUM()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun switchMode(v: View) {
        val layoutParams = iv_switch_bg.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToTop = v.id
        layoutParams.bottomToBottom = v.id
        iv_switch_bg.layoutParams = layoutParams
        tv_login.isSelected = v == tv_login
        tv_register.isSelected = v == tv_register
    }

    // On the first call with index 0, currentFragment is null, so nothing is hidden and the
    // fragment is added under its class name as tag.
    private fun switchFragment(index: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (!fragments[index].isAdded) {
            currentFragment?.let {
                fragmentTransaction.hide(it)
            }
            fragmentTransaction.add(
                R.id.fl_container, fragments[index],
                fragments[index].javaClass.name
            )
        } else {
            // An already added fragment is brought back by hiding the one at preIndex and showing
            // the requested one.
            fragmentTransaction.hide(fragments[preIndex]).show(fragments[index])
        }
        currentFragment = fragments[index]
        preIndex = index
        // Unlike commit, this does not throw after the activity state is saved, but the change can
        // be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }
}
