/*
 * Shows a bottom sheet with three linked NumberPickerView wheels for province, city and area,
 * filled from the given ProvinceBean tree. Choosing a province rebuilds the city and area name
 * lists, and choosing a city rebuilds the area list. Each listener then updates the read-only
 * province, city and area properties, which a caller reads from its confirm listener. When
 * showArea is false, the third wheel, its label and its divider are hidden, and area still holds
 * the chosen city's first area.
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

class LocationPickDialog(context: Context, val provinces: List<ProvinceBean>, showArea:Boolean) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    /**
     * cityName is cleared and refilled in place, while areaName is swapped for the bean's own list
     * on each getArea call.
     */
    private var provinceName = arrayListOf<String>()
    private var cityName = arrayListOf<String>()
    private var areaName = arrayListOf<String>()
    /**
     * Set only by the wheel listeners and the init defaults, so they always name what the wheels
     * last selected.
     */
    var province = ""
        private set
    var city = ""
        private set
    var area = ""
        private set

    init {
        setContentView(R.layout.dialog_location_pick)
        // Clears the sheet container's background so only the layout's own background is drawn.
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            dismiss()
        }

        // The init indexes element 0 of the province, city and area lists, so the first province
        // needs at least one city and that city at least one area.
        provinces.forEach {
            Log.e("tag", "-----------${it.name}------------${provinces.size}----------")
            provinceName.add(it.name)
        }
        findViewById<NumberPickerView>(R.id.npv_year)!!.refreshByNewDisplayedValues(provinceName.toTypedArray())
        findViewById<NumberPickerView>(R.id.npv_year)!!.value = 0
        province = provinceName[0]

        // Loads the first province's cities before the month wheel is filled, matching the year
        // wheel's value 0.
        getCity(0)
        findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(cityName.toTypedArray())
        city = cityName[0]

        getArea(0, 0)
        findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(areaName.toTypedArray())
        area = areaName[0]

        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            getCity(newVal)
            // When the new province has no cities, the month wheel keeps its previous values.
            if (cityName.isNotEmpty()) {
                findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(cityName.toTypedArray())
            }
            getArea(newVal, 0)
            if (areaName.isNotEmpty()) {
                findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(areaName.toTypedArray())
            }

            // The city and area lists were rebuilt for the new province and show their first entries;
            // a city with no areas gives an empty area.
            province = provinceName[newVal]
            city = cityName[0]
            area = areaName.getOrElse(0) { "" }
        }

        findViewById<NumberPickerView>(R.id.npv_month)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            getArea(findViewById<NumberPickerView>(R.id.npv_year)!!.value, newVal)
            if (areaName.isNotEmpty()) {
                findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(areaName.toTypedArray())
            }
            city = cityName[newVal]
            area = areaName.getOrElse(0) { "" }
        }

        // With showArea on, only the area changes when the day wheel moves; province and city stay
        // as they are.
        if(showArea){
            findViewById<NumberPickerView>(R.id.npv_day)!!.setOnValueChangedListener { picker, oldVal, newVal ->
                area = areaName.getOrElse(newVal) { "" }
            }
        }  else {
            findViewById<NumberPickerView>(R.id.npv_day)!!.visibility  = View.GONE
            findViewById<TextView>(R.id.tv_day)!!.visibility  = View.GONE
            findViewById<View>(R.id.v_l_2)!!.visibility  = View.GONE
        }
    }

    private fun getCity(pos: Int) {
        cityName.clear()
        provinces[pos].city.forEach {
            cityName.add(it.name)
        }
    }


    /**
     * Points areaName at the bean's list instead of copying it, and the cast requires that list to
     * be an ArrayList at runtime.
     */
    private fun getArea(provincePos: Int, cityPos: Int) {
        areaName = provinces[provincePos].city[cityPos].area as ArrayList<String>
    }

    /**
     * Returns this so calls can be chained before show().
     */
    fun setTitle(title: String): LocationPickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): LocationPickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }
}
