/*
 * A non-cancelable dialog with no title and a transparent window, whose content text and two
 * button listeners are set by the caller; neither button dismisses it on its own.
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

/**
 * 确认对话框
 *
 **/
class ConfirmDialog(context: Context) : Dialog(context) {
    init {
        // The window feature has to be requested before `setContentView`, because Android rejects
        // the request once content has been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_confirm)
    }

    fun setOnUpdateClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_update)!!.setOnClickListener(listener)
    }

    fun setOnCancelClickListener(listener: View.OnClickListener){
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(listener)
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.tv_content)!!.text = content
    }
}
