/*
 * Reads the platform's status_bar_height dimension in pixels; 0 when the system has no such
 * resource.
 */
package com.melrirex.base.utils.statusbar

import android.content.Context

object SystemStatusBarUtil {
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
