/*
 * Inflates its row layout into itself, copies the tag's android:text into the label, and keeps the
 * value TextView so setValue can change it later.
 */
package com.melrirex.superApp.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.melrirex.superApp.user.R

/** A profile row: its label (android:text in the layout), the value and an arrow. */
class UserItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val value: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_item, this, true)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        findViewById<TextView>(R.id.tv_item_label).text = a.getText(0)
        // The TypedArray is pooled, so it is handed back once the label is read.
        a.recycle()
        value = findViewById(R.id.tv_item_value)
    }

    fun setValue(text: String?) {
        value.text = text
    }
}
