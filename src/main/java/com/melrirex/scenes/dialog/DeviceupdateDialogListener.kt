/*
 * Callback for when the upgrade dialog closes; the flag is true only when the user leaves with two
 * back presses.
 */
package com.melrirex.scenes.dialog

interface DeviceupdateDialogListener {

    fun dismissListener(isShelfDis:Boolean)
}
