/*
 * Shows a bottom sheet with one NumberPickerView wheel listing the given provinces' names. The
 * read-only province property follows the wheel: it starts at the first name and changes on each
 * scroll. A caller can preselect a name with setProvince and reads province from the confirm
 * listener. The init indexes element 0, so the province list must not be empty.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.bean.ProvinceBean

class ProvincePickDialog(context: Context, val provinces: List<ProvinceBean>) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private var provinceName = arrayListOf<String>()
    var province = ""
        private set

    init {
        setContentView(R.layout.dialog_province_pick)
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            dismiss()
        }

        provinces.forEach {
            Log.e("tag", "-----------${it.name}------------${provinces.size}----------")
            provinceName.add(it.name)
        }
        findViewById<NumberPickerView>(R.id.npv_year)!!.refreshByNewDisplayedValues(provinceName.toTypedArray())
        findViewById<NumberPickerView>(R.id.npv_year)!!.value = 0
        // Starts the selection in step with the wheel's value 0.
        province = provinceName[0]

        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            province = provinceName[newVal]
        }
    }

    fun setTitle(title: String): ProvincePickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): ProvincePickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    /**
     * Does a linear scan by exact name. For names [A, B, C], passing "B" moves the wheel to 1 and
     * sets province to "B". With no match, the selection is unchanged, and with duplicate names
     * the last match wins.
     */
    fun setProvince(province: String): ProvincePickDialog {
        for (i in 0 until provinceName.size) {
            if (provinceName[i] == province) {
                findViewById<NumberPickerView>(R.id.npv_year)!!.value = i
                this.province = provinceName[i]
            }
        }
        return this
    }
}
