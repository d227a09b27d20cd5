/*
 * Shows a bottom-sheet dialog with three linked pickers for year, month and day. setYearLimit
 * builds the year list, gets the month and day lists from timeUtil, and installs listeners that
 * rebuild the lower lists when a higher picker changes. The chosen values are kept in year, month
 * and day, which the getters return, with month and day zero-padded. Until setYearLimit runs, year
 * is 0 and month and day are 1, so it must be called before the dialog is read.
 */
package com.melrirex.base.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.R
import com.melrirex.base.utils.TimeUtil
import java.util.Calendar

class DatePickDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {
    companion object {
        // The first year of the list that ends at today.
        private const val FIRST_YEAR = 1900
    }
    private lateinit var timeUtil: TimeUtil
    /**
     * These are the label arrays that picker indices map into; each is replaced whenever its list
     * is rebuilt.
     */
    private var years: Array<String>? = null
    private var months: Array<String>? = null
    private var days: Array<String>? = null
    private var year: Int = 0
    private var month = 1
    private var day = 1


    init {
        setContentView(R.layout.dialog_date_pick)
        val view = delegate.findViewById<View>(R.id.design_bottom_sheet)
        // Clears the sheet container's background so only the layout's own background shows.
        view?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        timeUtil = TimeUtil(context)
    }

    /**
     *  @param isToToday true：起始日期到今天  false：年份只有今年和明年
     */
    fun setYearLimit(isToToday: Boolean): DatePickDialog {
        year = Calendar.getInstance().get(Calendar.YEAR)
        years = if (isToToday) {
            // In 2024, for example, this gives 125 entries, from index 0 "1900" to index 124
            // "2024", and the picker starts on the last one.
            val yearCount = year - FIRST_YEAR + 1
            Array(yearCount) { (it + FIRST_YEAR).toString() }
        } else {
            // Otherwise only this year and next are offered, starting on this year.
            arrayOf(year.toString(), (year + 1).toString())
        }
        val npvYear = findViewById<NumberPickerView>(R.id.npv_year)!!
        npvYear.setDisplayedValues(years)
        npvYear.minValue = 0
        npvYear.maxValue = years!!.size - 1
        npvYear.wrapSelectorWheel = false
        if (isToToday) findViewById<NumberPickerView>(R.id.npv_year)!!.value = years!!.size - 1
        else findViewById<NumberPickerView>(R.id.npv_year)!!.value = 0
        months = timeUtil.changeMonth(
            findViewById<NumberPickerView>(R.id.npv_month)!!,
            year,
            isToToday
        )
        month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val npvMonth = findViewById<NumberPickerView>(R.id.npv_month)!!
        npvMonth.wrapSelectorWheel = false
        if (isToToday) npvMonth.value = months!!.size - 1
        else npvMonth.value = 0
        if (months!!.size == 1) npvMonth.refreshByNewDisplayedValues(months)
        days = timeUtil.changeDay(
            findViewById<NumberPickerView>(R.id.npv_day)!!,
            year,
            month,
            isToToday
        )
        val npvDay = findViewById<NumberPickerView>(R.id.npv_day)!!
        npvDay.wrapSelectorWheel = false
        if (isToToday) {
            npvDay.value = days!!.size - 1
            // day is read from the label rather than taken as the index, so the stored value
            // matches the day shown.
            day = days!![days!!.size - 1].toInt()
        } else {
            npvDay.value = 0
            day = days!![0].toInt()
        }
        if (days!!.size == 1) npvDay.refreshByNewDisplayedValues(days)

        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            year = years!![newVal].toInt()
            months = timeUtil.changeMonth(
                findViewById<NumberPickerView>(R.id.npv_month)!!,
                year,
                isToToday
            )
            month = months!![0].toInt()
            days = timeUtil.changeDay(
                findViewById<NumberPickerView>(R.id.npv_day)!!,
                year,
                month,
                isToToday
            )
            day = days!![0].toInt()
        }
        findViewById<NumberPickerView>(R.id.npv_month)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            month = months!![newVal].toInt()
            days = timeUtil.changeDay(
                findViewById<NumberPickerView>(R.id.npv_day)!!,
                year,
                month,
                isToToday
            )
            day = days!![0].toInt()
        }
        findViewById<NumberPickerView>(R.id.npv_day)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            day = days!![newVal].toInt()
        }
        return this
    }

    fun setTitle(title: String): DatePickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): DatePickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    fun getYear(): String {
        return year.toString()
    }

    fun getMonth(): String {
        // Pads to two digits: 3 gives "03", and 12 gives "12".
        return if (month > 9) month.toString() else "0$month"
    }

    fun getDay(): String {
        return if (day > 9) day.toString() else "0$day"
    }

}
