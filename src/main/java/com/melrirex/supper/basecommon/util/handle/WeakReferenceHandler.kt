/*
 * Passes each main-thread message to the callback from setHandleMessageBack, and drops it when the
 * weakly held context is gone, when it is a finishing Activity, or when no callback was set.
 */
package com.melrirex.supper.basecommon.util.handle

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A main-thread Handler that hands its messages on only while its context lives.
 */
class WeakReferenceHandler(context: Context?) : Handler(Looper.getMainLooper()) {
    /**
     * Held weakly, so a pending message does not keep the context reachable.
     */
    private val reference = WeakReference(context)
    private var handleMessageBack: ((Message) -> Unit)? = null

    fun setHandleMessageBack(back: (Message) -> Unit) {
        handleMessageBack = back
    }

    override fun handleMessage(msg: Message) {
        val context = reference.get() ?: return
        if (context is Activity && context.isFinishing) return
        handleMessageBack?.invoke(msg)
    }
}
