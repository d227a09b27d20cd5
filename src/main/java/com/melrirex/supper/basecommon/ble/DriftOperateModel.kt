/*
 * Singleton object with no members; referencing it only yields its single instance.
 */
package com.melrirex.supper.basecommon.ble

object DriftOperateModel {

}
