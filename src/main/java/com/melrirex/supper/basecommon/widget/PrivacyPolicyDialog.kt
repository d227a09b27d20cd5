/*
 * Shows a non-cancelable privacy consent dialog whose body text has tappable links. A tapped link
 * opens the simple web activity through ARouter, with a title chosen by the link's index. The
 * agree and exit buttons have no default action, so callers must attach listeners for the dialog
 * to respond at all.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.supper.basecommon.R

class PrivacyPolicyDialog(context: Context) : Dialog(context) {
    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_privacy_pokicy)
        // The callback passes the tapped link's index. Index 0 uses the service agreement title
        // string and index 1 uses the privacy policy title string, and any other index does
        // nothing. The dialog stays open while the web page is shown.
        findViewById<AutoLinkStyleTextView>(R.id.tv_content).setOnClickCallBack {
            when (it) {
                0 -> {
                    ARouter.getInstance().build("/common/activity_simple_web")
                        .withString("url","https://manual.app.example/help-web/health/agreement.html")
                        .withString("title",context.getString(R.string.service_agreement)).navigation()
                }
                1 -> {
                    ARouter.getInstance().build("/common/activity_simple_web")
                        .withString("url","https://manual.app.example/help-web/health/agreement.html")
                        .withString("title",context.getString(R.string.privacy_policy)).navigation()
                }
            }

        }
    }

    /**
     * This listener does not dismiss the dialog on its own, and since back is disabled the caller
     * has to close it.
     */
    fun setOnAgreeClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(listener)
    }

    fun setOnExitClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(listener)
    }
}
