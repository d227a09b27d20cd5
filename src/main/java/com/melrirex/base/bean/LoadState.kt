/*
 * The three states a view model reports; only Fail needs a message.
 */
package com.melrirex.base.bean

sealed class LoadState(val msg: String) {
    class Loading(msg: String = "") : LoadState(msg)
    class Success(msg: String = "") : LoadState(msg)
    class Fail(msg: String) : LoadState(msg)
}
