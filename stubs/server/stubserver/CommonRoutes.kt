/*
 * Handlers answer from the fixed Catalogue or the shared state: regions drop counties unless
 * needCounty is true, an upgrade is offered when versionCode is below NEWEST_VERSION_CODE, and
 * only that version's file name downloads.
 */
package stubserver

/** Regions, the app-upgrade check, the download of the new version, and device lookup by serial number. */
fun StubServer.commonRoutes() {
    route("GET", "/api/app/v1/region") { call ->
        val withCounties = call.query["needCounty"] == "true"
        Catalogue.regions.map { province ->
            Region(province.name, province.code, province.children.map { city ->
                Region(city.name, city.code, if (withCounties) city.children else emptyList())
            })
        }
    }

    route("POST", "/api/client-upgrade/v1/app/upgrade") { call ->
        val versionCode = call.json().str("versionCode")?.toLongOrNull() ?: throw Reply("E0001", "缺少参数 versionCode")
        val newer = versionCode < Catalogue.NEWEST_VERSION_CODE
        mapOf(
            "isupgrade" to if (newer) 1 else 0,
            "url" to if (newer) "${call.base}/download/superapp-${Catalogue.NEWEST_VERSION_NAME}.apk" else "",
            "notice" to if (newer) "新版本 ${Catalogue.NEWEST_VERSION_NAME}：修复已知问题，提升连接稳定性" else "",
            "isforce" to 0
        )
    }

    route("GET", "/download/{file}") { call ->
        val file = call.path("file")
        if (file != "superapp-${Catalogue.NEWEST_VERSION_NAME}.apk") throw Reply("E404", "no such file")
        Raw("application/vnd.android.package-archive", ByteArray(64 * 1024) { (it % 251).toByte() })
    }

    route("GET", "/api/deviceService/v1/devices/{sn}") { call ->
        val device = call.state.factoryDevices[call.path("sn")]
        mapOf("findDevice" to if (device == null) 0 else 1, "deviceTypeCode" to device?.typeCode)
    }

    route("GET", "/h5/device.html") {
        Raw("text/html", DEVICE_PAGE.toByteArray())
    }
}

/** A device's control page: it sends the serial-number query and shows what the device answers. */
private const val DEVICE_PAGE = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Device</title></head><body>
<button onclick="JsInterface.receiverFromH5('7BA60021')">序列号</button><pre id="log"></pre>
<script>function AppToWebBleCmd(hex){document.getElementById('log').textContent+=hex+'\n';}</script></body></html>"""
