package com.melrirex.supper.basecommon.bean

/**
 * isupgrade 1 offers the version at url; isforce 0 lets the user cancel.
 */
class UpdateResponseBean(val isupgrade: Int, val url: String, val notice: String, val isforce: Int)
