package com.melrirex.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A wheel picker over displayed values, index 0 to size - 1.
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    /**
     * Swaps in a new list of values, shown from its first entry.
     */
    fun refreshByNewDisplayedValues(values: Array<String>?) {
        val list = values ?: return
        displayedValues = null
        minValue = 0
        maxValue = list.size - 1
        displayedValues = list
        value = 0
    }
}
