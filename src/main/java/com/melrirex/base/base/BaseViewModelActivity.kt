package com.melrirex.base.base

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.viewmodel.BaseViewModel

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Made on first use, so it exists when a subclass's initView runs. Callers use both this
     * property and getViewModel().
     */
    @get:JvmName("viewModelOfActivity")
    val viewModel: VM by lazy { ViewModelProvider(this).get(setVMClass()!!) }

    fun getViewModel(): VM = viewModel

    abstract fun setVMClass(): Class<VM>?

    override fun initView() {
        super.initView()
        lifecycle.addObserver(viewModel)
    }

    /**
     * Loading shows the loading dialog, Success hides it, and Fail hides it, toasts the message
     * and then calls onFail.
     */
    fun stateObserver(
        showLoading: Boolean = true,
        cancelable: Boolean = true,
        onFail: (() -> Unit)? = null,
        showToast: Boolean = true
    ) {
        viewModel.loadState.observe(this) {
            when (it) {
                is LoadState.Loading -> if (showLoading) showLoadingDialog(cancelable)
                is LoadState.Success -> dismissLoadingDialog()
                is LoadState.Fail -> {
                    dismissLoadingDialog()
                    if (showToast) ToastUtil.showToast(it.msg)
                    onFail?.invoke()
                }
            }
        }
    }

    fun isNetworkAvailable(context: Context): Boolean = CommonUtil.isNetworkAvailable(context)
}
