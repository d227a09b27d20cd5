/*
 * Shows a cancelable, title-less reconnection prompt; the caller sets its title, message and
 * reconnect-button text after construction. By default the cancel label only dismisses the dialog.
 * The listener setters attach caller listeners to the hand-reconnect, reconnect and cancel views,
 * replacing any earlier listener, so once setOnCancelClickListener is used the built-in dismiss on
 * cancel is gone.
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

class ReconnectionBleDialog(context: Context) : Dialog(context) {

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps close this dialog.
        setCancelable(true)
        setContentView(R.layout.dialog_reconnection_ble)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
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
     * Only 0 shows the cancel label. Any other value, such as 1, sets it to GONE, so it takes no
     * space in the layout.
     */
    fun showCancelBtn(isShow: Int) {
        findViewById<TextView>(R.id.tv_cancel).visibility = if (isShow == 0) View.VISIBLE else View.GONE
    }

    fun setOnHandReconnectClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_1).setOnClickListener(listener)
    }

    fun setOnReconnectClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_reconnection).setOnClickListener(listener)
        dismiss()
    }

    fun setOnCancelClickListener(listener: View.OnClickListener) {
        dismiss()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(listener)
    }

}
