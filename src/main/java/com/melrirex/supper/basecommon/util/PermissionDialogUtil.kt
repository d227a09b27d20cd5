/*
 * Asks for a set of runtime permissions after showing an explanatory dialog, and reports the
 * outcome through `back`: 1 when every permission is held, 0 when the user cancels or denies, and
 * -1 when a denial is already permanent so no dialog is shown. A boolean flag stored under the
 * caller's `key` remembers a permanent denial, so later calls can stop early. `checkPermissions`
 * reads the current grant state, and `hasAlwaysDeniedPermission` builds on it, so both the early
 * exit and the deny path see the same rule.
 */
package com.melrirex.supper.basecommon.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.melrirex.base.utils.SpUtil
import com.yanzhenjie.permission.AndPermission

object PermissionDialogUtil {

    fun showLocationDialog(
        context: Context,
        key: String,
        permissions: Array<String>,
        title: String,
        content: String,
        back: (status: Int) -> Unit
    ) {

        // The stored flag alone is not enough, because the permissions may have been granted in
        // system settings since it was set. In that case `hasAlwaysDeniedPermission` returns false
        // and the normal flow runs.
        if (SpUtil.get(key, false) as Boolean && hasAlwaysDeniedPermission(
                context, permissions
            )
        ) {
            //开启过且被拒绝
            back.invoke(-1)
            return
        }
        // When every permission is already held, no dialog is built and the callback gets 1
        // straight away.
        if (!checkPermissions(context, permissions)){
            AlertDialog.Builder(context).setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("确定") { dialog, _ ->
                    AndPermission.with(context)
                        .runtime()
                        .permission(permissions)
                        .onGranted {
                            back.invoke(1)
                        }
                        .onDenied {
                            // On denial the real grant state is read again, and the callback gets
                            // 1 instead of 0 if every permission turns out to be held.
                            if (checkPermissions(context, permissions)) {
                                back.invoke(1)
                            } else {
                                back.invoke(0)
                                // The flag is written only for a permanent denial, and after
                                // `back(0)` has already run, so only the next call sees -1.
                                if (hasAlwaysDeniedPermission(
                                        context, permissions
                                    )
                                ) {
                                    //开启被拒绝
                                    SpUtil.set(key, true)

                                }
                            }
                        }.start()
                }
                .setNegativeButton("取消") { dialog, _ ->
                    back.invoke(0)
                }.show()
        }else{
            back.invoke(1)
        }

    }

    /**
     * 验证是否授权
     */
    private fun checkPermissions(context: Context, permissions: Array<String>): Boolean {
        // Gives true only if no permission reports PERMISSION_DENIED, so an empty array counts as
        // granted.
        var grant = true
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED) {
                grant = false
            }
        }
        return grant
    }

    /**
     * 权限弹框 上次是否勾选不再提示的拒绝
     */
    private fun hasAlwaysDeniedPermission(
        context: Context, permissions: Array<String>
    ): Boolean {
        //判断是否授权
        if (checkPermissions(context, permissions)) {
            return false
        }
        // A single permission that still allows a rationale gives false. For example, with two
        // missing permissions and rationale values (false, true), the result is false. If the
        // context is not an Activity, rationale cannot be asked, and the result stays true
        // whenever a permission is missing.
        var alwaysDenied = true
        permissions.forEach {
            if (context is Activity) {
                var shouldShowRequestPermissionRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(context, it)
                if (shouldShowRequestPermissionRationale) {
                    alwaysDenied = false
                }
            }
        }
        return alwaysDenied
    }

}
