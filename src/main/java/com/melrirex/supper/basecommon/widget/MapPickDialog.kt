/*
 * Offers three map navigation choices in a bottom sheet. Each choice passes the same latitude,
 * longitude and destination text to its own NavigationUtil method and then closes the sheet.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.util.NavigationUtil

class MapPickDialog(context: Context, val lat: String, val lon: String, val destination: String) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    init {
        setContentView(R.layout.dialog_map)
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        // Navigation starts before dismiss(), using the dialog's context.
        findViewById<TextView>(R.id.tv_gaode)!!.setOnClickListener {
            NavigationUtil.toGodeMNavigation(context, lat, lon, destination)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_tengxun)!!.setOnClickListener {
            NavigationUtil.toTencentNavigation(context, lat, lon, destination)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_baidu)!!.setOnClickListener {
            NavigationUtil.toBaiduNavigation(context, lat, lon, destination)
            dismiss()
        }
    }


}
