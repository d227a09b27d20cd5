/*
 * Singleton object whose only member is a private showLog flag, set to true.
 */
package com.melrirex.supper.basecommon.ble

object DriftAnalyseModel {

    private const val showLog = true


}
