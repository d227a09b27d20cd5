package com.melrirex.base.base

import androidx.lifecycle.ViewModelProvider
import com.melrirex.base.viewmodel.BaseViewModel

abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * Scoped to this fragment, so two fragments of one activity never share a view model.
     */
    @get:JvmName("viewModelOfFragment")
    val viewModel: VM by lazy { ViewModelProvider(this).get(setVMClass()!!) }

    fun getViewModel(): VM = viewModel

    abstract fun setVMClass(): Class<VM>?

    override fun init() {
        super.init()
        lifecycle.addObserver(viewModel)
    }

    fun stateObserver(showLoading: Boolean) {
        stateObserver(viewModel, showLoading)
    }
}
