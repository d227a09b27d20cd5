/*
 * Wraps the chat screen inherited from MQConversationActivity so that its photo, camera and voice
 * buttons first pass through a permission dialog. Each of the three buttons builds its own
 * permission list, dialog key and message. Control goes back to the inherited onClick only when
 * the dialog callback reports 1, and every other view id goes straight to the parent.
 */
package com.melrirex.superihoco.service.activity

import android.Manifest
import android.view.View
import android.widget.Toast
import com.meiqia.meiqiasdk.activity.MQConversationActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superihoco.service.R
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

class OnlineServiceActivity: MQConversationActivity() {
    /**
     * Takes over the parent's click handler. For the three guarded buttons, the inherited action
     * runs later from inside the dialog callback, or never.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.meiqia.meiqiasdk.R.id.photo_select_btn -> {
                // Read and write storage are asked for together, as the dialog message ties
                // sending a local image to storage access.
                val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                PermissionDialogUtil.showLocationDialog(
                    this,
                    "EXTERNAL_PERMISSION",
                    permission,
                    getString(R.string.permission_title), "发送本地图片需要存储权限，请您确认授权，否则无法使用该功能"
                ) { type ->
                    // -1: denied permanently, 1: granted
                    when (type) {
                        -1 -> ToastUtil.showToast("请前往系统设置中开启存储权限", Toast.LENGTH_LONG)
                        // Only a granted result resumes the parent's click, so the parent handles
                        // the button as if the dialog had not been there. A permanent denial
                        // points the user to system settings instead, and any other value asks
                        // again to enable the permission.
                        1 -> super.onClick(v)
                        else -> ToastUtil.showToast("请开启存储权限", Toast.LENGTH_LONG)
                    }
                }
            }
            com.meiqia.meiqiasdk.R.id.camera_select_btn -> {
                val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)
                PermissionDialogUtil.showLocationDialog(
                    this,
                    "CAMERA_PERMISSION",
                    permission,
                    getString(R.string.permission_title), "拍摄照片需要存储和相机权限，请您确认授权，否则无法使用该功能"
                ) { type ->
                    when (type) {
                        -1 -> ToastUtil.showToast("请前往系统设置中开启存储和相机权限", Toast.LENGTH_LONG)
                        1 -> super.onClick(v)
                        else -> ToastUtil.showToast("请开启存储和相机权限", Toast.LENGTH_LONG)
                    }
                }
            }
            com.meiqia.meiqiasdk.R.id.mic_select_btn -> {
                val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
                PermissionDialogUtil.showLocationDialog(
                    this,
                    "RECORD_PERMISSION",
                    permission,
                    getString(R.string.permission_title), "录制语音需要麦克风权限，请您确认授权，否则无法使用该功能"
                ) { type ->
                    when (type) {
                        -1 -> ToastUtil.showToast("请前往系统设置中开启麦克风权限", Toast.LENGTH_LONG)
                        1 -> super.onClick(v)
                        else -> ToastUtil.showToast("请开启麦克风权限", Toast.LENGTH_LONG)
                    }
                }
            }
            else -> super.onClick(v)
        }
    }
}
