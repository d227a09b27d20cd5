package com.melrirex.scenes.bean

/** Restricts (status 0) or allows (1) a shared user's use of a device. */
data class DeviceManagerRequest(val userDeviceId: Int, val status: Int)

class DeviceShareRequest {
    var sn = ""
    var userName = ""
}

class DeviceShareResponse

class PostUpgradeBeginUpgradeRequest {
    var appVersion = ""
    var appId = ""
    var sn = ""
    var languageCode = ""
}

/** cenTask: 2 failed, 3 succeeded, 6 no task; other values while the upgrade runs. */
class GetTaskStatusResponse(val cenTask: Int)
