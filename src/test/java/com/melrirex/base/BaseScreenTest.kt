/*
 * Robolectric tests of the base screen shell and its two picker dialogs, all hosted in
 * ShellActivity. The pick helper stands in for a user's turn of a wheel: it sets the wheel's
 * value, then calls the listener that the shadow recorded. The date test first picks a leap day.
 * It then turns the month and the year and checks that the dialog's getters agree with the text
 * the wheels display.
 */
package com.melrirex.base

import android.widget.ImageView
import android.widget.TextView
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.widget.DatePickDialog
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.base.widget.ValuePickDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * This is just enough of a BaseActivity to host the dialogs, and its title-bar layout supplies
 * tv_title and iv_back.
 */
class ShellActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.layout_title_bar
}

@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {

    /** What a user's turn of a wheel does: the value moves and the listener hears it. */
    private fun pick(picker: NumberPickerView, index: Int) {
        // The old index is read before the change because the listener is told both the old and
        // the new index.
        val old = picker.value
        picker.value = index
        // The listener is called through the shadow, as a real turn would call it; ?. skips the
        // call when no listener is set.
        shadowOf(picker).onValueChangeListener?.onValueChange(picker, old, index)
    }

    @Test
    fun screenShellShowsTitleLoadingAndBack() {
        val activity = Robolectric.buildActivity(ShellActivity::class.java).setup().get()
        activity.setTitle("Title")
        assertEquals("Title", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        activity.showLoadingDialog()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        activity.dismissLoadingDialog()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        activity.findViewById<ImageView>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun datePickerGivesThePickedDate() {
        val activity = Robolectric.buildActivity(ShellActivity::class.java).setup().get()
        var confirmed = false
        // With setYearLimit(true), the year wheel starts at 1900, as the next assertion checks, so
        // year index 100 is 2000.
        val dialog = DatePickDialog(activity).setYearLimit(true).setConfirmClick { confirmed = true }
        dialog.show()
        val year = dialog.findViewById<NumberPickerView>(R.id.npv_year)!!
        assertEquals("1900", year.displayedValues[0])
        // Index 100 is the year 2000 and month index 1 is February.
        pick(year, 100)
        pick(dialog.findViewById(R.id.npv_month)!!, 1)
        val day = dialog.findViewById<NumberPickerView>(R.id.npv_day)!!
        // 2000 is a leap year, so the February day wheel has indices 0 to 28, and index 28 is the
        // 29th.
        assertEquals(28, day.maxValue)
        pick(day, 28)
        dialog.findViewById<TextView>(R.id.tv_confirm)!!.performClick()
        assertTrue(confirmed)
        // The expected string shows that the getters give the month and the day padded to two
        // digits.
        assertEquals("2000-02-29", "${dialog.getYear()}-${dialog.getMonth()}-${dialog.getDay()}")

        // After a turn of the year or the month, the dialog gives what the wheels show.
        val month = dialog.findViewById<NumberPickerView>(R.id.npv_month)!!
        // Builds yyyy-MM-dd from each wheel's displayed text at its current index, padded to two
        // digits, for comparison with the getters.
        val shown = { listOf(year, month, day).joinToString("-") { it.displayedValues[it.value].padStart(2, '0') } }
        // January with day index 30 (the 31st), then back to February, which has fewer days. The
        // getters must match whatever day the wheel now shows.
        pick(month, 0)
        pick(day, 30)
        pick(month, 1)
        assertEquals(shown(), "${dialog.getYear()}-${dialog.getMonth()}-${dialog.getDay()}")
        // December, then year index 101 (2001): a year turn made after a month turn is checked the
        // same way.
        pick(month, 11)
        pick(year, 101)
        assertEquals(shown(), "${dialog.getYear()}-${dialog.getMonth()}-${dialog.getDay()}")
    }

    @Test
    fun valuePickerGivesThePickedValueAndIndex() {
        val activity = Robolectric.buildActivity(ShellActivity::class.java).setup().get()
        // Picking index 1 of 50, 60 and 70 must give both the text "60" and the index 1.
        val dialog = ValuePickDialog(activity).setTextArray(arrayOf("50", "60", "70"))
        dialog.show()
        pick(dialog.findViewById(R.id.npv_value)!!, 1)
        assertEquals("60", dialog.value)
        assertEquals(1, dialog.valueIndex)
    }
}
