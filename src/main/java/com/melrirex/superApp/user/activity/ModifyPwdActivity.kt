/*
 * Changes the user's password: the Save button in the title bar checks that the two new-password
 * fields match, copies old and new passwords into the view model's request and calls modifyPwd.
 * The outcome arrives through requestState; state 2 without a message closes the screen after a
 * success toast, while state 2 with a message and state 3 only show that message and keep the
 * screen open. Three eye icons each toggle whether one password field shows plain text.
 */
package com.melrirex.superApp.user.activity

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.utils.statusbar.SystemStatusBarUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.ModifyPwdViewModel

class ModifyPwdActivity : BaseViewModelActivity<ModifyPwdViewModel>() , View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_modify_pwd

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.modify_psw))
        setShowRight()
        setRightTitle(getString(R.string.save))
        setRightClickListener(this)
        findViewById<ImageView>(R.id.iv_eyes_old).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_eyes_new).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_eyes_new_confirm).setOnClickListener(this)
        SystemStatusBarUtil.getStatusBarHeight(this)
        viewModel.requestState.observe(this) {
            when(it){
                // request succeeded
                2->{
                    // State 2 counts as success only when msg is null or empty; otherwise msg is
                    // shown and the screen stays open.
                    if (!viewModel.msg.isNullOrEmpty()) ToastUtil.showToast(viewModel.msg,Toast.LENGTH_LONG)
                    else {
                        ToastUtil.showToast(getString(R.string.modify_success),Toast.LENGTH_LONG)
                        finish()
                    }
                }
                // request failed with a message
                3->{
                    ToastUtil.showToast(viewModel.msg,Toast.LENGTH_LONG)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            //点击保存
            R.id.tv_right->{
                // Returns early when isFastClick reports true, discarding the tap.
                if (CommonUtil.isFastClick()) return
                // Only the two new-password fields are compared, as exact strings; two empty
                // fields are equal and pass on to the request.
                if ((findViewById<EditText>(R.id.et_new_pwd).text.toString() != findViewById<EditText>(R.id.et_new_pwd_again).text.toString())){
                    ToastUtil.showToast(getString(R.string.pwd_different), Toast.LENGTH_SHORT)
                }
                else {
                    // The request object lives in the view model and is filled just before
                    // modifyPwd is called.
                    viewModel.mModifyPwdRequest.oldPassword = findViewById<EditText>(R.id.et_old_pwd).text.toString()
                    viewModel.mModifyPwdRequest.password = findViewById<EditText>(R.id.et_new_pwd).text.toString()
                    viewModel.modifyPwd()
                }
            }
            //原始密码可见按钮
            R.id.iv_eyes_old->{
                // The icon's selected state is the toggle: selected shows plain text through
                // HideReturnsTransformationMethod, unselected masks it with
                // PasswordTransformationMethod.
                findViewById<ImageView>(R.id.iv_eyes_old).isSelected = !findViewById<ImageView>(R.id.iv_eyes_old).isSelected
                if (findViewById<ImageView>(R.id.iv_eyes_old).isSelected){
                    findViewById<EditText>(R.id.et_old_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    findViewById<EditText>(R.id.et_old_pwd).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // After switching the transformation, the cursor is put back at the end of the
                // text.
                findViewById<EditText>(R.id.et_old_pwd).setSelection(findViewById<EditText>(R.id.et_old_pwd).text.length)
            }
            //新密码可见按钮
            R.id.iv_eyes_new->{
                // Same toggle as the old-password icon, applied to the new password field.
                findViewById<ImageView>(R.id.iv_eyes_new).isSelected = !findViewById<ImageView>(R.id.iv_eyes_new).isSelected
                if (findViewById<ImageView>(R.id.iv_eyes_new).isSelected){
                    findViewById<EditText>(R.id.et_new_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    findViewById<EditText>(R.id.et_new_pwd).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_new_pwd).setSelection(findViewById<EditText>(R.id.et_new_pwd).text.length)
            }
            //新密码确认可见按钮
            R.id.iv_eyes_new_confirm->{
                // Same toggle again, applied to the confirmation field.
                findViewById<ImageView>(R.id.iv_eyes_new_confirm).isSelected = !findViewById<ImageView>(R.id.iv_eyes_new_confirm).isSelected
                if (findViewById<ImageView>(R.id.iv_eyes_new_confirm).isSelected){
                    findViewById<EditText>(R.id.et_new_pwd_again).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    findViewById<EditText>(R.id.et_new_pwd_again).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.et_new_pwd_again).setSelection(findViewById<EditText>(R.id.et_new_pwd_again).text.length)
            }
        }
    }

    override fun setVMClass() = ModifyPwdViewModel::class.java
}
