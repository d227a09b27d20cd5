/*
 * Builds the dialog on the confirm layout, with no title bar and a see-through window background.
 * The confirm button does nothing until setOnConfirmClickListener gives it a listener, and that
 * listener must dismiss the dialog itself.
 */
package com.melrirex.superApp.user.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.melrirex.superApp.user.R

/** The confirm dialog's layout with the account-deletion warning; cancel closes it. */
class UnregisterDialog(context: Context) : Dialog(context) {
    init {
        // Must come before setContentView, or Android throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.tv_content).setText(R.string.unregister_tip)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_update).setOnClickListener(listener)
    }
}
