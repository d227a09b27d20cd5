/*
 * A province's name and its cities, each listing its own areas.
 */
package com.melrirex.supper.basecommon.bean

class ProvinceBean(val name: String, val city: MutableList<CityBean>)
