package com.melrirex.base.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object MiuiUtils {
    /**
     * Opens MIUI's permission editor for this app, or the app's system settings where there is none.
     */
    fun jumpToPermissionsEditorActivity(context: Context) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .putExtra("extra_pkgname", context.packageName)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
            )
        }
    }
}
