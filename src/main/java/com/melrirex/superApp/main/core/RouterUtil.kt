/*
 * Picks a pairing route for a device from its netMethod string and opens the matching screen
 * through ARouter. The wifi branch navigates at once. The Bluetooth, ESP and QR branches first
 * call PermissionDialogUtil.showLocationDialog and act only inside its callback. Bluetooth and ESP
 * chain a second permission dialog inside the first callback, then require the Bluetooth adapter
 * and GPS to be on before navigating. Each path that navigates writes typeCode and imageSrc
 * through SpUtil first, so a path stopped by a refused permission or a disabled radio leaves the
 * values stored earlier untouched.
 */
package com.melrirex.superApp.main.core

import android.content.Context
import android.os.Build
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.clj.fastble.BleManager
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

/**
 * Singleton with no fields; the only state its calls share is what they write through SpUtil.
 */
object RouterUtil {

    /**
     * 根据 netMethod 选择配网方式
     */
    fun routerMethod(context: Context, detailBean: DeviceListDetailBean) {
        // Matched by exact string; any netMethod not listed here, null included, makes the call
        // return without navigating or showing anything.
        when (detailBean.netMethod) {
            "wifi" -> {
                SpUtil.set("typeCode", detailBean.typeCode)  //产品类型和图片保存本地
                SpUtil.set("imageSrc", detailBean.imageSrc)
                // Wifi pairing asks for no permission here. netMethod goes along as an extra
                // because the ESP branch opens this same route with a different value.
                ARouter.getInstance().build("/wifi_net/activity_wifi_net")
                    .withString("netMethod", detailBean.netMethod)
                    .withString("wifiRules", detailBean.wifiRules)
                    .withString("netTips", detailBean.netTips)
                    .withString("netImg", detailBean.netImg)
                    .withString("h5Path", detailBean.h5Path)
                    .withString("typeName", detailBean.typeName)
                    .navigation()
            }
            "bluetooth" -> {//蓝牙配网
                // Declared var because on API 31 and above the array is replaced: += on an Array
                // builds a new, longer copy, so the 4 starting entries become 6 once SCAN and
                // CONNECT are appended.
                var permissionArray = arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN"
                );
                // The result arrives only through the trailing lambda, so every later step of this
                // branch lives inside it.
                PermissionDialogUtil.showLocationDialog(
                    context,
                    "BLUETOOTH_PERMISSION",
                    permissionArray,
                    context.getString(R.string.permission_title),
                    "蓝牙配网需要您的定位权限，请您确认授权，否则无法使用该功能"
                ) {
                    // The callback gets an int. 1 continues, -1 gets a toast pointing to system
                    // settings, and any other value gets the denial string resource.
                    when (it) {
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                            // return@showLocationDialog leaves only this lambda, not routerMethod.
                            return@showLocationDialog
                        }
                        1 -> {
                            //此处处理用户授权定位权限
                            if (Build.VERSION.SDK_INT >= 31) {
                                // From API 31 the second dialog asks again for the two location
                                // permissions, now with BLUETOOTH_SCAN and BLUETOOTH_CONNECT,
                                // under a different key than the first.
                                permissionArray += arrayOf("android.permission.BLUETOOTH_SCAN")
                                permissionArray += arrayOf("android.permission.BLUETOOTH_CONNECT")
                                PermissionDialogUtil.showLocationDialog(
                                    context,
                                    "BLUETOOTH_SCAN_PERMISSION",
                                    permissionArray,
                                    context.getString(R.string.permission_title),
                                    "蓝牙配网需要搜索附近设备权限，请您确认授权，否则无法使用该功能"
                                ) {
                                    when (it) {
                                        -1 -> {
                                            ToastUtil.showToast("请前往系统设置中开启附近设备权限", Toast.LENGTH_LONG)
                                            // Inside the nested lambda the label binds to the
                                            // innermost showLocationDialog call, so this return
                                            // ends only the second callback.
                                            return@showLocationDialog
                                        }
                                        1 -> {
                                            // On API 31 and above, only a 1 from this second
                                            // dialog reaches the scan screen.
                                            goBleScanActivity(context, detailBean)
                                        }
                                        else -> {
                                            ToastUtil.showToast("请开启附近设备权限", Toast.LENGTH_LONG)
                                            return@showLocationDialog
                                        }
                                    }
                                }
                                // Without this return, goBleScanActivity below would also run here
                                // whatever the second dialog answers, which would bypass the SCAN
                                // and CONNECT result.
                                return@showLocationDialog
                            }

                            // Below API 31 the location grant alone is enough to continue.
                            goBleScanActivity(context, detailBean)
                        }
                        else -> {
                            ToastUtil.showToast(
                                context.resources.getString(R.string.ble_location_permission_denied),
                                Toast.LENGTH_LONG
                            )
                            return@showLocationDialog
                        }
                    }
                }
            }
            "espbluetooth" -> { //ESP模式配网
                // Starts with the same four permissions and the same key as the Bluetooth branch;
                // the array is lengthened below only on API 31 and above.
                var permissionArray = arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN"
                );
                PermissionDialogUtil.showLocationDialog(
                    context,
                    "BLUETOOTH_PERMISSION",
                    permissionArray,
                    context.getString(R.string.permission_title),
                    "ESP模式配网需要您的定位权限，请您确认授权，否则无法使用该功能"
                ) {
                    when (it) {
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启定位权限", Toast.LENGTH_LONG)
                            return@showLocationDialog
                        }
                        1 -> {
                            //此处处理用户授权定位权限
                            // From API 31 the second request repeats the location permissions
                            // together with SCAN and CONNECT; below it they are granted already and
                            // it answers at once.
                            if (Build.VERSION.SDK_INT >= 31) {
                                permissionArray += arrayOf("android.permission.BLUETOOTH_SCAN")
                                permissionArray += arrayOf("android.permission.BLUETOOTH_CONNECT")
                            }
                                // Unlike the Bluetooth branch, this second dialog is shown at
                                // every API level, with 4 permissions below 31 and 6 from 31 on.
                                PermissionDialogUtil.showLocationDialog(
                                    context,
                                    "BLUETOOTH_SCAN_PERMISSION",
                                    permissionArray,
                                    context.getString(R.string.permission_title),
                                    "ESP模式配网需要搜索附近设备权限，请您确认授权，否则无法使用蓝牙配网"
                                ) {
                                    when (it) {
                                        -1 -> {
                                            ToastUtil.showToast("请前往系统设置中开启附近设备权限", Toast.LENGTH_LONG)
                                            return@showLocationDialog
                                        }
                                        1 -> {
                                            // Same Bluetooth-then-GPS check as goBleScanActivity,
                                            // but a pass here leads to the wifi-net screen instead
                                            // of the scan screen.
                                            if (!BleManager.getInstance().isBlueEnable) {
                                                ToastUtil.showToast(
                                                    context.resources.getString(R.string.please_open_ble),
                                                    Toast.LENGTH_LONG
                                                );
                                                return@showLocationDialog
                                            }
                                            if (!CommonUtil.isOPenGPS(context)) {
                                                ToastUtil.showToast(
                                                    context.resources.getString(R.string.please_open_gps),
                                                    Toast.LENGTH_LONG
                                                );
                                                return@showLocationDialog
                                            }
                                            SpUtil.set("typeCode", detailBean.typeCode);
                                            SpUtil.set("imageSrc", detailBean.imageSrc);
                                            // Same route as the wifi branch, told apart by
                                            // netMethod "espbluetooth"; unlike that branch,
                                            // wifiRules is not passed.
                                            ARouter.getInstance()
                                                .build("/wifi_net/activity_wifi_net")
                                                .withString("netMethod", detailBean.netMethod)
                                                .withString("netTips", detailBean.netTips)
                                                .withString("netImg", detailBean.netImg)
                                                .withString("h5Path", detailBean.h5Path)
                                                .withString("typeName", detailBean.typeName)
                                                .navigation()
                                        }
                                        else -> {
                                            ToastUtil.showToast("请开启附近设备权限", Toast.LENGTH_LONG)
                                            return@showLocationDialog
                                        }
                                    }
                                }
                                return@showLocationDialog
                        }
                        else -> {
                            // This denial uses ble_permission_denied, while the Bluetooth branch
                            // uses ble_location_permission_denied.
                            ToastUtil.showToast(
                                context.resources.getString(R.string.ble_permission_denied),
                                Toast.LENGTH_LONG
                            )
                            return@showLocationDialog
                        }
                    }
                }
            }
            "wifibluetooth" -> { //wifi蓝牙配网
            }
            "qrcode" -> {//二维码配网
                // QR pairing needs only CAMERA. One dialog gates it, with no Bluetooth or GPS
                // checks.
                PermissionDialogUtil.showLocationDialog(context,"CAMERA_PERMISSION",
                    arrayOf("android.permission.CAMERA"),
                    context.getString(R.string.permission_title),
                    "二维码配网需要开启相机权限，请您确认授权，否则无法使用该功能"){
                    when (it) {
                        -1 -> {
                            ToastUtil.showToast("请前往系统设置中开启相机权限", Toast.LENGTH_LONG)
                            return@showLocationDialog
                        }
                        1 -> {
                            SpUtil.set("typeCode", detailBean.typeCode)  //产品类型和图片保存本地
                            SpUtil.set("imageSrc", detailBean.imageSrc)
                            // The QR screen receives typeCode as an extra as well as through
                            // SpUtil, and gets no netMethod.
                            ARouter.getInstance().build("/wifi_net/activity_qr_code_connect")
                                .withString("typeCode", detailBean.typeCode)
                                .withString("typeName", detailBean.typeName)
                                .withString("h5Path", detailBean.h5Path)
                                .navigation()
                        }
                        else -> {
                            ToastUtil.showToast(
                                context.resources.getString(R.string.allow_camera_permission),
                                Toast.LENGTH_LONG
                            )
                            return@showLocationDialog
                        }
                    }
                }
            }
        }
    }

    /**
     * 确认蓝牙和定位已开启后，保存产品信息并跳转蓝牙扫描页
     */
    private fun goBleScanActivity(context: Context, detailBean: DeviceListDetailBean) {
        // Bluetooth is checked before GPS. With both off, only the Bluetooth toast shows, and the
        // user sees the GPS one only on the next try after enabling Bluetooth.
        if (!BleManager.getInstance().isBlueEnable) {
            ToastUtil.showToast(context.resources.getString(R.string.please_open_ble), Toast.LENGTH_LONG);
            return
        }
        if (!CommonUtil.isOPenGPS(context)) {
            ToastUtil.showToast(context.resources.getString(R.string.please_open_gps), Toast.LENGTH_LONG);
            return
        }
        // Stored only once both checks pass, so a failed check leaves the previous typeCode and
        // imageSrc in place.
        SpUtil.set("typeCode", detailBean.typeCode);
        SpUtil.set("imageSrc", detailBean.imageSrc);
        // The scan route gets the same three extras as the QR route: typeCode, typeName and
        // h5Path.
        ARouter.getInstance()
            .build("/bleContent/activity/scan")
            .withString("typeCode", detailBean.typeCode)
            .withString("typeName", detailBean.typeName)
            .withString("h5Path", detailBean.h5Path)
            .navigation()
    }

}
