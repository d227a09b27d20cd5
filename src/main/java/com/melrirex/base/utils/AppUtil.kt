package com.melrirex.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import com.melrirex.base.base.BaseApp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtil {
    private const val DATE_FORMAT = "yyyy-MM-dd"

    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getVersionName(): String {
        val context = BaseApp.appContext
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Milliseconds to "yyyy-MM-dd"; dateToTime reads the same form back.
     */
    fun timeToDate(time: Long): String = SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(Date(time))

    fun dateToTime(date: String): Long = SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date)?.time ?: 0L

    /**
     * The file's bytes as one line of Base64; null for an empty path or a file that can't be read.
     */
    fun imageToBase64(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return try {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Shows the password as text when show is true, hides it otherwise; the eye icon is selected
     * while the text shows.
     */
    fun switchPasswordState(show: Boolean, eye: ImageView?, editText: EditText) {
        editText.transformationMethod =
            if (show) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        eye?.isSelected = show
        editText.setSelection(editText.text.length)
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3 to 9.
     */
    fun phoneFormat(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)

    fun checkGPSIsOpen(context: Context): Boolean = CommonUtil.isOPenGPS(context)
}
