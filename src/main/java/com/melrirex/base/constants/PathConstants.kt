/*
 * Lists the route strings that name the app's activities and fragments, each shaped as
 * /group/page, where the first segment groups related screens. Entries are sorted by feature in
 * commented blocks: main, user, shop, common, info, service, Wi-Fi setup, Bluetooth and scenes. As
 * const values in an interface companion object, they are read as PathConstants.NAME and inlined
 * at compile time.
 */
package com.melrirex.base.constants

interface PathConstants {
    companion object {
        /**
         * main path value
         */
        const val MAIN_ACTIVITY = "/main/activity_main"
        const val HOME_FRAGMENT = "/main/fragment_main"
        /**
         * user path value
         */
        const val USER_LOGIN_ACTIVITY = "/user/activity_login"
        const val USER_USER_FRAGMENT = "/user/fragment_user"
        /**
         * From here the user routes put the kind and the page in separate segments, as in
         * /user/activity/suggest, while the login and user routes join them with an underscore.
         */
        const val USER_SUGGEST_ACTIVITY = "/user/activity/suggest" //意见反馈
        const val USER_ACCOUNT_SAFE_ACTIVITY = "/user/activity/accountSafe" // 账户安全
        const val USER_MESSAGE_ACTIVITY = "/user/activity/message" // 消息
        const val USER_ABOUT_AS_ACTIVITY = "/user/activity/aboutAs" // 关于我们
        const val USER_SETTING_ACTIVITY = "/user/activity/setting" // 设置

        /**
         * shop path value
         */
        const val SHOP_MAIN_FRAGMENT = "/shop/fragment/main"
        const val SHOP_ACTIVITY_WEB = "/shop/activity/web"
        /**
         * common
         */
        const val WEB_VIEW_ACTIVITY = "/common/activity_web"
        /**
         * info
         */
        const val INFO_INFO_FRAGMENT = "/info/fragment_info" //消息
        const val INFO_INFO_DETAIL_ACTIVITY = "/info/activity_info_detail" //消息详情
        /**
         * service
         */
        const val SERVICE_SERVICE_FRAGMENT = "/service/fragment_service" //服务
        const val SERVICE_SERVICE_ACTIVITY_COMMON = "/service/activity/common" //服务通用

        /**
         * wifi_net
         */
        const val WIFI_NET_ACTIVITY = "/wifi_net/activity_wifi_net"
        const val QR_CODE_CONNECT_ACTIVITY = "/wifi_net/activity_qr_code_connect"
        const val WIFI_NET_QR_CODE_SCAN_ACTIVITY = "/wifi_net/activity_QR_CODE_SCAN"
        const val QR_SCAN_CODE_ACTIVITY = "/wifi_net/activity_scan_qr_code"

        /**
         * common
         */
        const val SIMPLE_WEB_ACTIVITY = "/common/activity_simple_web"
        const val UPDATE_ACTIVITY = "/common/activity_update"

        /**
         * ble
         */
        const val BLE_SCAN_ACTIVITY = "/bleContent/activity/scan"
        const val BLE_SCAN_START_ACTIVITY = "/bleContent/activity/start"


        /**
         * scenes
         * 场景
         */
        const val SCENES_MAIN_FRAGMENT = "/scenes/fragment/main" //场景
        const val SCENES_LOCATION_MAP_ACTIVITY = "/scenes/health/activity/locationmap" //场景定位
        const val SCENES_SHOP_LIST_ACTIVITY = "/scenes/shop/activity/shopinfo" // 售后列表

        const val SCENES_HEALTH_LIST_ACTIVITY = "/scenes/health/activity/healthlist"//健康信息

        /**
         * Differs from SCENES_DEVICE_SHARE_USER_LIST_ACTIVITY only in the case of the last
         * segment, deviceshare against deviceShare.
         */
        const val SCENES_DEVICE_SHARE_ACTIVITY = "/scenes/deviceshare/activity/deviceshare" //设备分享
        const val SCENES_DEVICE_SHARE_USER_LIST_ACTIVITY = "/scenes/deviceshare/activity/deviceShare" //分享账号列表
        const val SCENES_DEVICE_MESSAGE_ACTIVITY = "/scenes/deviceshare/activity/deviceManager" // 设备管理
        const val SCENES_DEVICE_UPDATE_ACTIVITY = "/scenes/deviceshare/activity/deviceUpdate" // 设备更新
        const val SCENES_DEVICE_UPDATE_INFO_ACTIVITY = "/scenes/deviceshare/activity/deviceUpdateinfo" // 设备更新信息

        /**
         * Uses the group wifiNet, not the wifi_net of the other Wi-Fi routes above.
         */
        const val WIFI_NET_EDIT_NAME_ACTIVITY = "/wifiNet/activity/editName" // 修改名称
    }
}
