package com.melrirex.base.utils

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import com.melrirex.base.base.BaseApp

object CommonUtil {
    private var lastClickTime = 0L

    /**
     * True for a second tap within 500 ms of the last one that passed.
     */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < 500) return true
        lastClickTime = now
        return false
    }

    /**
     * Whether the newest living activity of the app is of the given class.
     */
    fun isActivityTop(cls: Class<*>, context: Context): Boolean =
        try {
            BaseApp.getTopActivity(context as Activity).javaClass == cls
        } catch (e: Exception) {
            false
        }

    fun isOPenGPS(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
