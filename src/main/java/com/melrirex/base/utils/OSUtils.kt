package com.melrirex.base.utils

object OSUtils {
    /**
     * MIUI sets this system property; other systems leave it empty.
     */
    fun isMiui(): Boolean = try {
        val properties = Class.forName("android.os.SystemProperties")
        val value = properties.getMethod("get", String::class.java).invoke(null, "ro.miui.ui.version.name") as String?
        !value.isNullOrEmpty()
    } catch (e: Exception) {
        false
    }
}
