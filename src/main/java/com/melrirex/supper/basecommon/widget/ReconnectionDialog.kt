/*
 * Shows a non-cancelable, title-less reconnection prompt with text and listener setters for its
 * title, message, reconnect, hand-reconnect and cancel views. Nothing in this class calls dismiss,
 * so the caller must close it, typically from one of the listeners it attaches.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView

import com.melrirex.supper.basecommon.R

class ReconnectionDialog(context: Context) : Dialog(context) {

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_reconnection)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.textView).text = title
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.tv_content).text = content
    }


    fun setReconnectText(reconnectText: String) {
        findViewById<TextView>(R.id.tv_reconnection).text = reconnectText
    }

    /**
     * Only 0 makes the cancel label visible. Other values set it to GONE, so it leaves no gap.
     */
    fun showCancelBtn(isShow: Int) {
        findViewById<TextView>(R.id.tv_cancel).visibility = if (isShow == 0) View.VISIBLE else View.GONE
    }

    fun setOnHandReconnectClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_1).setOnClickListener(listener)
    }

    fun setOnReconnectClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_reconnection).setOnClickListener(listener)
    }

    /**
     * Each listener setter replaces any earlier listener on the same view.
     */
    fun setOnCancelClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(listener)
    }
}
