package stubserver

/**
 * Adding a device (wifinet, bleconnect): a module's serial number by its MAC and a device's online
 * status by its serial number, a device's type, binding a device to the user, and changing a
 * bound device's name or Bluetooth address.
 */
fun StubServer.deviceNetRoutes() {
    /** isMac=1: param is a module's MAC (any case, with or without colons); isMac=0: a serial number. */
    route("GET", "/api/device-gw/v1/chair/status") { call ->
        val param = call.query("param")
        val device = synchronized(call.state) {
            if (call.query("isMac") == "1") call.state.factoryDevices.values.firstOrNull { it.mac != null && sameMac(it.mac, param) }
            else call.state.factoryDevices[param]
        } ?: throw Reply("E2102", "设备未上线")
        mapOf("cmd" to "status", "code" to if (device.online) "01" else "00", "sn" to device.sn)
    }

    /** The type of an online device; no data when the serial number is unknown or the device offline. */
    route("GET", "/api/device-gw/v1/devices/{sn}/type") { call ->
        val device = synchronized(call.state) { call.state.factoryDevices[call.path("sn")] }?.takeIf { it.online }
        val type = Catalogue.deviceType(device?.typeCode) ?: return@route null
        mapOf(
            "id" to type.id, "name" to type.typeName, "code" to type.typeCode, "netMethod" to type.netMethod,
            "wifiRules" to type.wifiRules, "netTips" to type.netTips, "h5Path" to call.base + type.h5Path
        )
    }

    /** Binds a device to the user, with its Bluetooth name and address when it joined over Bluetooth. */
    route("PUT", "/api/deviceService/v1/userDevices") { call ->
        val user = call.user
        val body = call.json()
        val sn = body.str("sn")?.takeIf { it.isNotBlank() } ?: throw Reply("E0001", "缺少参数 sn")
        synchronized(call.state) {
            val device = call.state.factoryDevices[sn] ?: throw Reply("E0001", "设备不存在")
            val bound = call.state.userDevices.firstOrNull { it.device == device }
            if (bound != null && bound.owner != user) throw Reply("E0001", "设备已被其他用户绑定")
            val name = body.str("name")?.takeIf { it.isNotBlank() } ?: Catalogue.deviceType(device.typeCode)?.typeName ?: sn
            val userDevice = bound ?: UserDevice(call.state.nextId(), user, device, name).also { call.state.userDevices.add(it) }
            userDevice.name = name
            userDevice.bluetoothName = body.str("bluetoothName")
            userDevice.androidUuid = body.str("androidUuid")
            mapOf("id" to userDevice.id, "sn" to sn, "name" to userDevice.name, "bluetoothName" to userDevice.bluetoothName)
        }
    }

    /**
     * Renames a bound device or records its Bluetooth address: the body's id (the user's device) names
     * the device, else the path's id; the fields given (name, androidUuid) are applied.
     */
    route("PUT", "/api/deviceService/v1/userDevices/{deviceId}") { call ->
        val user = call.user
        val body = call.json()
        val id = body.str("id")?.toIntOrNull() ?: call.path("deviceId").toIntOrNull()
        synchronized(call.state) {
            val userDevice = call.state.userDevices.firstOrNull { it.id == id && it.owner == user }
                ?: throw Reply("E0001", "设备不存在")
            body.str("name")?.let {
                if (it.isBlank()) throw Reply("E0001", "设备名称不能为空")
                userDevice.name = it
            }
            body.str("androidUuid")?.let { userDevice.androidUuid = it }
        }
        ""
    }
}

private fun sameMac(a: String, b: String) = a.replace(":", "").equals(b.replace(":", ""), ignoreCase = true)
