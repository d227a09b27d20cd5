/*
 * Shows a non-cancelable update prompt that changes from an update/cancel choice into a download
 * progress view. The caller switches views with showDownloadView, which hides both buttons and
 * shows the progress bar and its label starting at 0. The caller then reports progress through
 * setProgress, which writes the value into the bar and into a formatted string resource.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import com.melrirex.supper.basecommon.R

class UpdateDialog(context: Context) : Dialog(context) {

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_update)
    }


    /**
     * Only 0 shows the cancel button. Any other value sets it to GONE.
     */
    fun showCancelBtn(isShow: Int) {
        findViewById<TextView>(R.id.tv_cancel).visibility = if (isShow == 0) View.VISIBLE else View.GONE
    }

    fun setOnUpdateClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_update).setOnClickListener(listener)
    }

    fun setOnCancelClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(listener)
    }

    fun setUpdateContent(content: String) {
        findViewById<TextView>(R.id.tv_content).text = content
    }

    fun showDownloadView() {
        findViewById<TextView>(R.id.tv_update).visibility = View.GONE
        findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
        // Starts the bar and label at 0 so that no value from an earlier download remains on
        // screen.
        setProgress(0)
    }

    /**
     * The value is passed unchanged both to the bar, whose maximum comes from the layout, and to
     * the download_progress format string.
     */
    fun setProgress(progress: Int) {
        Log.e("tag", "--------------" + progress + "------------------")
        findViewById<TextView>(R.id.tv_progress).text = context.getString(R.string.download_progress, progress)
        findViewById<ProgressBar>(R.id.pb_progress).progress = progress
    }

}
