package com.melrirex.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.melrirex.base.base.BaseApp

/**
 * The app's stored settings. Strings, numbers and booleans are stored as they are; any other value
 * is stored as JSON, which getObject reads back.
 */
class SpUtil {
    companion object {
        private val gson = Gson()
        private val sp: SharedPreferences
            get() = BaseApp.appContext.getSharedPreferences("sp_config", Context.MODE_PRIVATE)

        /**
         * A null value removes the key, so get then answers its default.
         */
        fun set(key: String, value: Any?) {
            val editor = sp.edit()
            when (value) {
                null -> editor.remove(key)
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, gson.toJson(value))
            }
            editor.apply()
        }

        /**
         * Reads the key with the type of the default value.
         */
        fun get(key: String, default: Any): Any {
            val sp = sp
            return when (default) {
                is String -> sp.getString(key, default) ?: default
                is Int -> sp.getInt(key, default)
                is Long -> sp.getLong(key, default)
                is Float -> sp.getFloat(key, default)
                is Boolean -> sp.getBoolean(key, default)
                else -> sp.all[key] ?: default
            }
        }

        fun setObject(key: String, value: Any) {
            sp.edit().putString(key, gson.toJson(value)).apply()
        }

        fun <T> getObject(key: String, clazz: Class<T>): T? {
            val json = sp.getString(key, null) ?: return null
            return try {
                gson.fromJson(json, clazz)
            } catch (e: Exception) {
                null
            }
        }

        fun remove(key: String) {
            sp.edit().remove(key).apply()
        }
    }
}
