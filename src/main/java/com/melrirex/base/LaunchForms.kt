package com.melrirex.base

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The other call forms of launch and dataConvert that the view models use; each runs the one in
 * Extentions.kt.
 */
fun BaseViewModel.launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, {}, {})

fun launch(
    viewModel: BaseViewModel,
    block: suspend CoroutineScope.() -> Unit,
    error: (Throwable) -> Unit = {},
    complete: () -> Unit = {}
): Job = viewModel.launch(block, error, complete)

fun <T> dataConvert(response: BaseResponseBean<T>): T = response.dataConvert()
