package com.melrirex.base.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.melrirex.base.base.BaseApp

object ToastUtil {
    /**
     * Shows on the main thread, whichever thread calls; an empty message shows nothing.
     */
    fun showToast(msg: String?, type: Int = Toast.LENGTH_SHORT) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.appContext, msg, type).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(BaseApp.appContext, msg, type).show() }
        }
    }
}
