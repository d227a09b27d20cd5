/*
 * Shows a bottom-sheet dialog with one picker over a caller-given array of strings, whose choice
 * is read back through value and valueIndex.
 */
package com.melrirex.base.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.R

class ValuePickDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {
    private var values: Array<String>? = null

    init {
        setContentView(R.layout.dialog_value_pick)
        val view = delegate.findViewById<View>(R.id.design_bottom_sheet)
        view?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
    }

    fun setTextArray(array: Array<String>): ValuePickDialog {
        this.values = array
        val npvValue = findViewById<NumberPickerView>(R.id.npv_value)!!
        npvValue.setDisplayedValues(array)
        npvValue.minValue = 0
        npvValue.maxValue = array.size - 1
        npvValue.value = 0
        npvValue.wrapSelectorWheel = false
        return this
    }

    fun setTitle(title: String): ValuePickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): ValuePickDialog {
        // The listener is attached as given, and only cancel dismisses, so closing on confirm is
        // up to the listener.
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    val value: String? get() {
        // This is null until setTextArray has run; after that it is the label at the picker's
        // current index.
        return values?.get(valueIndex)
    }

    val valueIndex: Int get() {
        // The index is read live from the picker, so it reflects the last scroll even before
        // confirm is pressed.
        return findViewById<NumberPickerView>(R.id.npv_value)!!.value
    }

}
