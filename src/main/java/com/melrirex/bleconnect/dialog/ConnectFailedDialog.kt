/*
 * Dialog shown when a connection fails. It has no title bar and a transparent window background,
 * and callers attach a link-click callback to the content text and an action to the OK button.
 */
package com.melrirex.bleconnect.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.melrirex.bleconnect.R
import com.melrirex.supper.basecommon.widget.AutoLinkStyleTextView

/**
 * 连接失败时的弹窗
 */
class ConnectFailedDialog(context: Context) : Dialog(context) {

    init {
        // requestFeature has to run before setContentView, otherwise Android throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(0))
        setContentView(R.layout.dialog_connect_failed)
    }

    fun setOnTextClickListener(clickCallBack: AutoLinkStyleTextView.ClickCallBack) {
        findViewById<AutoLinkStyleTextView>(R.id.tv_content).setOnClickCallBack(clickCallBack)
    }

    fun setOkClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The dialog closes before the caller's listener runs, so the listener does not need
            // to dismiss it.
            dismiss()
            listener.onClick(it)
        }
    }
}
