package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text whose parts in 《》 are links, numbered from 0 in the order they appear; a tap on one
 * reports its number.
 */
class AutoLinkStyleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface ClickCallBack {
        fun onClick(index: Int)
    }

    private var clickCallBack: ClickCallBack? = null

    init {
        applyLinks()
    }

    fun setOnClickCallBack(callBack: ClickCallBack) {
        clickCallBack = callBack
    }

    /**
     * The link spans of the text, in order; a tap on the one at index i reports i.
     */
    private fun applyLinks() {
        val source = text?.toString() ?: return
        val spannable = SpannableString(source)
        Regex("《[^》]*》").findAll(source).forEachIndexed { index, match ->
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    clickCallBack?.onClick(index)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#17BB89")
                    ds.isUnderlineText = false
                }
            }, match.range.first, match.range.last + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = spannable
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }
}
