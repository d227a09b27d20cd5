/*
 * What checkUpdate sends: androidId, versionCode, sdkVersion and language, all as strings.
 */
package com.melrirex.supper.basecommon.bean

class UpdateRequestBean(val androidId: String, val versionCode: String, val sdkVersion: String, val language: String)
