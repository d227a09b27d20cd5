/*
 * A city's name and its area names, in a list callers may change.
 */
package com.melrirex.supper.basecommon.bean

class CityBean(val name: String, val area: MutableList<String>)
