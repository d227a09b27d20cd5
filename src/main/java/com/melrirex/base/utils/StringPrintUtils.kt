/*
 * Formats and cleans strings for display: it rounds to two decimals, detects blank or "null" text,
 * prints objects without nulls, strips whitespace or carriage returns, and masks phone numbers
 * line by line. Each function catches exceptions, prints the stack trace and returns a fallback
 * instead of throwing.
 */
package com.melrirex.base.utils

import android.text.TextUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

fun floatDecimalDouble(value: Double): String {
    // BigDecimal(value) takes the exact binary value of the double, and setScale(2) always gives
    // two digits, so 3.0 prints "3.00" and 1.236 prints "1.24".
    val bigDecimal = BigDecimal(value)
    val decimal = bigDecimal.setScale(2, RoundingMode.HALF_UP)
    return decimal.toString()
}

/**
 * 描述: 用于判断字符串是否为空的方法
 */

fun isEmptyStr(str: String?): Boolean {
    try {
        // The literal "null" in any letter case counts as empty, so printNoNull turns a null
        // object, which stringifies to "null", into "".
        return if (str == null || TextUtils.isEmpty(str) || "null" == str.lowercase(Locale.getDefault()))
            true
        else
            false
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
}

fun printNoNull(obj: Any?): String {
    try {
        return if (isEmptyStr(obj.toString())) "" else obj.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}

/**
 * 去掉空格、\r和\n
 */
fun trimStr(str: String): String {
    try {
        val sb = StringBuffer("")
        for (i in 0 until str.length) {
            val c = str[i]
            // Tabs and other whitespace are kept; only spaces, CR and LF are dropped.
            if (c != ' ' && c != '\r' && c != '\n') {
                sb.append(c)
            }
        }
        return sb.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}

/**
 * 去掉\r
 */
fun trimRRStr(str: String): String {
    try {
        val sb = StringBuffer("")
        for (i in 0 until str.length) {
            val c = str[i]
            if (c != '\r') {
                sb.append(c)
            }
        }
        return sb.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}

/**
 * 电话号码中间星号显示，没有修改原字符串，返回一个新的字符串
 */
fun hideStrCenterPhone(mobile: String): String {
    try {
        var mobile = mobile
        val sb = StringBuffer()
        val phones = mobile.split("\n").toTypedArray()
        var phone: String
        var temp: String
        for (i in phones.indices) {
            phone = "" + phones[i]// 避免取到的时null的数据时，报错
            // Keeps the first three characters and everything from index 7 on, so "12345678901"
            // becomes "123****8901". A line shorter than 7 characters throws, and then the
            // original text is returned unchanged.
            temp = phone.substring(0, 3) + "****" + phone.substring(7, phone.length)
            sb.append(temp).append("\n")
        }
        mobile = sb.toString()
        return mobile
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return mobile
}
