package com.melrirex.base.utils

/**
 * The extension forms of the functions in StringPrintUtils, as most callers write them.
 */
fun Any?.printNoNull(): String = printNoNull(this)

fun String?.isEmptyStr(): Boolean = isEmptyStr(this)

fun floatDecimalDouble(value: Float): String = floatDecimalDouble(value.toDouble())
