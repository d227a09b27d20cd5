/*
 * A dialog that shows an icon and a title for one of two shopping targets, chosen by the companion
 * constants. `setTarget` and `setTitleText` take the same constant but work independently, so a
 * caller sets each one.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.melrirex.supper.basecommon.R

/**
 * 跳转电商购买对话框
 *
 **/
class GotoShopDialog(context: Context) : Dialog(context) {

    companion object{
        const val TARGET_JD = 0
        const val TARGET_TMALL = 1
    }

    init {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_go_to_shop)
    }

    fun setTarget(target: Int){
        // An unknown target maps to resource id 0, which clears the image, just as an unknown
        // title becomes "".
        val resId = when(target){
            TARGET_JD -> R.drawable.icon_jd
            TARGET_TMALL -> R.drawable.icon_tmall
            else -> 0
        }
        findViewById<ImageView>(R.id.iv_target)!!.setImageResource(resId)
    }

    fun setTitleText(target: Int){
        val title = when(target){
            TARGET_JD -> context.getString(R.string.go_to_jd)
            TARGET_TMALL -> context.getString(R.string.go_to_tmall)
            else -> ""
        }
        findViewById<TextView>(R.id.tv_title)!!.text = title
    }

    fun setCancelClickListener(listener: View.OnClickListener){
        // Because the dialog is non-cancelable, the back key does not close it, so closing it is
        // left to the listeners the caller supplies.
        findViewById<ImageView>(R.id.iv_cancel)!!.setOnClickListener(listener)
    }
}
