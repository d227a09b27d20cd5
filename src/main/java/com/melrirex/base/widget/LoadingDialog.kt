/*
 * A dialog showing the dialog_loading layout from construction; setMsg replaces the text of its
 * tv_loading_msg view.
 */
package com.melrirex.base.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.melrirex.base.R

class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_loading)
    }

    fun setMsg(msg: String) {
        findViewById<TextView>(R.id.tv_loading_msg).text = msg
    }
}
