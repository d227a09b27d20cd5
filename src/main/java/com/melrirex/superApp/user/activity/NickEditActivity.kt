/*
 * Edits the nickname: the field starts from UserInfoManager's stored user, a counter shows its
 * length against 10, and the right-hand button saves it. An unchanged name just closes the screen;
 * otherwise editUserInfo is called, and when the view model publishes the updated user it is
 * stored back into UserInfoManager, RESULT_OK is set and the screen closes.
 */
package com.melrirex.superApp.user.activity

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.UserInfoEditViewModel

class NickEditActivity : BaseViewModelActivity<UserInfoEditViewModel>(),
    TextWatcher {
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_nick
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this@NickEditActivity)
        stateObserver(true)
        viewModel.userInfo.observe(this) {
            UserInfoManager.userInfo = it
            setResult(Activity.RESULT_OK)
            finish()
        }
        val userInfo = UserInfoManager.userInfo
        val nickname = userInfo?.nickName
        // An empty or missing nickname leaves the field as the layout defines it.
        if (!nickname.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_nick).setText(
                Editable.Factory.getInstance().newEditable(userInfo?.nickName)
            )
        }
        findViewById<EditText>(R.id.et_nick).addTextChangedListener(this)
        // The counter is set once here for the prefilled text; onTextChanged keeps it current
        // afterwards.
        findViewById<TextView>(R.id.tv_nick_remain).text = "${findViewById<EditText>(R.id.et_nick).text.length}/10"
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            val editNickName = findViewById<EditText>(R.id.et_nick).text.toString()
            // Compared to the name loaded at start; a null stored name never equals the text, so
            // even an empty field is sent.
            if (editNickName == userInfo?.nickName) {
                finish()
                return@setOnClickListener
            }else {
                viewModel.editUserInfo(editNickName, 1)
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        findViewById<TextView>(R.id.tv_nick_remain).text = "${findViewById<EditText>(R.id.et_nick).text.length}/10"

    }

    override fun setVMClass(): Class<UserInfoEditViewModel> {
        return UserInfoEditViewModel::class.java
    }
}
