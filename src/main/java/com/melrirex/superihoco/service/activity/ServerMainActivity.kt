/*
 * Hosts the service section. On setup it sets the title and fills the fragmentView container with
 * the fragment registered under the route "/service/fragment_service".
 */
package com.melrirex.superihoco.service.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superihoco.service.R

class ServerMainActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_server_main
    }

    override fun initView() {
        super.initView()
        title = getString(R.string.service)

        // navigation() returns a plain object, so the cast throws if what that path yields is not
        // a Fragment.
        val fragment = ARouter.getInstance().build("/service/fragment_service")
            .navigation() as Fragment
        // 切换管理器 开启事务
        val transaction = supportFragmentManager.beginTransaction()
        //替换当前帧布局的内容
        transaction.replace(R.id.fragmentView, fragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
    }
}
