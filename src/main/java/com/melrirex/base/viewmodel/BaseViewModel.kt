package com.melrirex.base.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melrirex.base.bean.LoadState
import com.melrirex.base.launch as launchWithHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The screens that own a view model register it as an observer of their lifecycle, so
 * @OnLifecycleEvent methods of subclasses run.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    @get:JvmName("loadState")
    val loadState: MutableLiveData<LoadState> = MutableLiveData()

    fun getLoadState(): MutableLiveData<LoadState> = loadState

    /**
     * The try/catch/finally form of launch: it runs as the launch extension does, so a failure
     * also becomes loadState Fail before catchBlock runs.
     */
    fun launch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: (Throwable) -> Unit,
        finallyBlock: () -> Unit
    ): Job = launchWithHandler(tryBlock, catchBlock, finallyBlock)
}
