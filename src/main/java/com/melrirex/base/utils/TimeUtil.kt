package com.melrirex.base.utils

import android.content.Context
import com.melrirex.base.widget.NumberPickerView
import java.util.Calendar

/**
 * Month and day lists for the date pickers. With toToday the current year ends at today; without
 * it the current year starts at today, for dates still to come.
 */
class TimeUtil(private val context: Context) {

    fun changeMonth(picker: NumberPickerView, year: Int, toToday: Boolean): Array<String> {
        val now = Calendar.getInstance()
        var first = 1
        var last = 12
        if (year == now.get(Calendar.YEAR)) {
            if (toToday) last = now.get(Calendar.MONTH) + 1 else first = now.get(Calendar.MONTH) + 1
        }
        val months = Array(last - first + 1) { (it + first).toString() }
        picker.refreshByNewDisplayedValues(months)
        return months
    }

    fun changeDay(picker: NumberPickerView, year: Int, month: Int, toToday: Boolean): Array<String> {
        val now = Calendar.getInstance()
        val calendar = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        var first = 1
        var last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1) {
            if (toToday) last = now.get(Calendar.DAY_OF_MONTH) else first = now.get(Calendar.DAY_OF_MONTH)
        }
        val days = Array(last - first + 1) { (it + first).toString() }
        picker.refreshByNewDisplayedValues(days)
        return days
    }
}
