/*
 * A bottom-sheet picker with two linked wheels: `npv_year` lists province names and `npv_month`
 * lists the cities of the chosen province. The `province` and `city` fields track the current
 * choice as the wheels change. `setCity` preselects a pair, and the chained setters return the
 * dialog so callers can read `getProvince`/`getCity` from the confirm listener.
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

/**
 * 省市级联选择对话框
 *
 **/
class CityPickDialog(context: Context, val provinces: List<ProvinceBean>) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    /**
     * `provinceName` is filled once. `cityName` is rebuilt by `getCity` on each province change,
     * and its indexes match the positions on the city wheel.
     */
    private val provinceName = ArrayList<String>()
    private val cityName = ArrayList<String>()

    private var province = ""
    private var city = ""

    init {
        setContentView(R.layout.dialog_city_pick)
        // Makes the sheet container transparent so the layout's own background shows through.
        delegate.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }

        provinces.forEach {
            Log.e("tag","-----------${it.name}------------${provinces.size}----------")
            provinceName.add(it.name)
        }
        findViewById<NumberPickerView>(R.id.npv_year)!!.refreshByNewDisplayedValues(provinceName.toTypedArray())

        (findViewById<NumberPickerView>(R.id.npv_year))!!.value = 0

        province = provinceName[0]

        getCity(0)

        findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(cityName.toTypedArray())

        city = cityName[0]

        (findViewById<NumberPickerView>(R.id.npv_year))!!.setOnValueChangedListener { picker, oldVal, newVal ->
            getCity(newVal)
            // `getCity` must refill `cityName` before the wheel is refreshed. The selection then
            // falls back to the first city of the new province.
            findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(cityName.toTypedArray())
            province = provinceName[newVal]
            city = cityName[0]
        }

        (findViewById<NumberPickerView>(R.id.npv_month))!!.setOnValueChangedListener { picker, oldVal, newVal ->
            city = cityName[newVal]
        }
    }

    private fun getCity(pos: Int) {
        // The list is cleared first so cities from the previous province do not remain; `pos` must
        // be a valid index.
        cityName.clear()
        provinces[pos].city.forEach {
            cityName.add(it.name)
        }
    }

    fun setTitle(title: String): CityPickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    /**
     * Only attaches the listener; nothing here dismisses the dialog.
     */
    fun setConfirmClick(listener: View.OnClickListener): CityPickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    /**
     * 设置初始选中省市
     */
    fun setCity(province: String, city: String): CityPickDialog {
        // Every entry is checked, so if province names repeat, the last match wins.
        provinceName.forEachIndexed { index, s ->
            if (s == province) {
                findViewById<NumberPickerView>(R.id.npv_year)!!.value = index
                this.province = provinceName[index]

                getCity(index)
                findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(
                    cityName.toTypedArray()
                )
                this.city = cityName[0]
            }
        }
        // The city search skips index 0 and the values "" and "--", leaving the first city
        // selected. For example, if the province matches at index 2 and the city is at index 3,
        // the city wheel moves to 3. If no province matched, the search runs over whichever
        // province's cities were last loaded.
        if (city.isNotEmpty() && city!="--") {
            cityName.forEachIndexed { index, s ->
                if (index!=0 && s == city) {
                    findViewById<NumberPickerView>(R.id.npv_month)!!.value = index
                    this.city = s
                }
            }
        }

        return this
    }

    fun getProvince() = province

    fun getCity() = city
}
