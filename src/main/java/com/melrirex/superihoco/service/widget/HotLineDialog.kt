/*
 * Shows a non-cancelable, untitled dialog with a transparent window background: its call button
 * opens the system dialer with the hot-line number string resource filled in, and its cancel
 * button only closes it.
 */
package com.melrirex.superihoco.service.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.widget.TextView
import com.melrirex.superihoco.service.R

/**
 * 功 能：热线电话 弹窗
 */
class HotLineDialog(context: Context) : Dialog(context) {
    init {
        // The no-title feature must be requested before setContentView below, because a window
        // rejects feature requests once content is added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_hot_line)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_call).setOnClickListener {
            val hotLineNum = context.getString(R.string.hot_line_num)
            callPhone(hotLineNum)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun callPhone(phoneNum: String) { // 激活系统的拨号功能
        // ACTION_DIAL only fills in the dialer, so the user still has to place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val uri = Uri.parse("tel:$phoneNum")
        intent.data = uri
        context.startActivity(intent)
    }

}
