/*
 * Shows a bottom sheet with the city-choice layout and makes the sheet container transparent, so
 * the layout's own background is what shows.
 */
package com.melrirex.scenes.fragment

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.scenes.R

class BottomCityDialog {
    fun show(activity: Activity){
        val mBottomSheetDialog = BottomSheetDialog(activity)
        mBottomSheetDialog.setContentView(R.layout.fragment_bottom_city_choose)
        // The container view is looked up after setContentView so that it exists when its
        // background is changed.
        val bottomSheet = mBottomSheetDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(Color.TRANSPARENT)

        mBottomSheetDialog.show()
    }
}
