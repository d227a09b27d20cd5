/*
 * Shows a non-cancelable permission prompt with a text body and three buttons. Cancel and
 * already-set close the dialog by default, and callers can replace any button's listener or set
 * the body text through the setters.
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

class PermissionDialog(context: Context) : Dialog(context) {

    init {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside touches do nothing, so the buttons are the only way out.
        setCancelable(false)
        setContentView(R.layout.dialog_permission)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_already_set).setOnClickListener {
            dismiss()
        }
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.tv_content).text = content
    }

    fun setGoToSetClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_go_to_set).setOnClickListener(listener)
    }

    fun setAlreadySetClickListener(listener: View.OnClickListener) {
        // Replaces the default dismiss listener, so the caller's listener must close the dialog
        // itself.
        findViewById<TextView>(R.id.tv_already_set).setOnClickListener(listener)
    }

    fun setCancelClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(listener)
    }
}
