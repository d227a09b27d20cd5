/*
 * Base for the app's fragments: a subclass gives its layout through getLayoutId, which
 * onCreateView inflates, and then init and initView run in onViewCreated. stateObserver links a
 * view model's loadState to one loading dialog that the fragment makes on first show and reuses.
 */
package com.melrirex.base.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.R
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.base.widget.LoadingDialog
import com.umeng.analytics.MobclickAgent

abstract class BaseFragment : Fragment() {
    private var loadingDialog: LoadingDialog? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * init runs first and initView second, both once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initView()
    }

    open fun init() {}

    open fun initView() {}

    /**
     * Loading shows the loading dialog, Success hides it, Fail hides it and toasts the message.
     */
    fun stateObserver(viewModel: BaseViewModel, showLoading: Boolean, showToast: Boolean = true) {
        // Observes with the view's lifecycle, so it must be called once the view exists, from init
        // or initView, and it stops when the view is destroyed.
        viewModel.loadState.observe(viewLifecycleOwner) {
            when (it) {
                is LoadState.Loading -> if (showLoading) showLoadingDialog()
                is LoadState.Success -> dismissLoadingDialog()
                is LoadState.Fail -> {
                    dismissLoadingDialog()
                    if (showToast) ToastUtil.showToast(it.msg)
                }
            }
        }
    }

    fun showLoadingDialog(msg: String = getString(R.string.waiting)) {
        // The dialog is built once and kept; later calls only change its message.
        if (loadingDialog == null) loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.setMsg(msg)
        // Shows only while the fragment is added, and never shows twice.
        if (!loadingDialog!!.isShowing && isAdded) loadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.apply { if (isShowing) dismiss() }
    }

    fun savePageVent(onEventId: String) {
        // The event id is sent as its own label too.
        MobclickAgent.onEvent(requireContext(), onEventId, onEventId)
    }

    fun noLogin() {
        ToastUtil.showToast("未登录请登录", Toast.LENGTH_SHORT)
        // Opens the login screen by its router path after the toast.
        ARouter.getInstance().build("/user/activity_login").navigation()
    }

    fun isNetworkAvailable(context: Context): Boolean = CommonUtil.isNetworkAvailable(context)
}
