/*
 * Shows a title-less dialog with a transparent window, a name field and cancel/confirm buttons.
 * Cancel closes it, confirm runs whatever listener the caller registers, and the name is read or
 * preset through deviceName.
 */
package com.melrirex.superApp.main.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.melrirex.superApp.main.R

class DeviceNameDialog(context: Context) : Dialog(context) {

    init {
        // Must come before setContentView, because Android refuses window feature requests once
        // content is set.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_edit_device_name)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

    }

    var deviceName: String?
        get() = findViewById<EditText>(R.id.et_device_name).text.toString()
        set(name) {
            if (name != null) {
                findViewById<EditText>(R.id.et_device_name).setText(name)
            }
        }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(listener)
    }
}
