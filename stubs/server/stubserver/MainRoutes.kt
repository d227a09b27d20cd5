/*
 * Routes answer from Catalogue and the shared state, and the list and delete routes lock that
 * state while they read or change it. The device list joins the user's own devices with the shares
 * made to them whose status is 1. Deleting removes the user's own devices listed, every share of
 * those devices, and this user's shares with a listed id. The tip rotates by day of year, and the
 * QR image encodes the requested file name without its .png suffix.
 */
package stubserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import javax.imageio.ImageIO

/** The home tab: device categories and types, the user's devices (and those shared with them), the daily tip, device QR codes. */
fun StubServer.mainRoutes() {
    route("GET", "/api/deviceService/v1/category") {
        Catalogue.categories.map { mapOf("id" to it.id, "name" to it.name, "code" to "C${it.id}", "parentId" to 0, "createTime" to 0, "updateTime" to 0) }
    }

    route("GET", "/api/deviceService/v1/deviceTypes") { call ->
        val categoryId = call.query["categoryId"]?.toInt()
        Catalogue.deviceTypes.filter { categoryId == null || it.categoryId == categoryId }.map { typeBean(call, it) }
    }

    route("GET", "/api/deviceService/v1/deviceTypes/search") { call ->
        val name = call.query("name")
        Catalogue.deviceTypes.filter { it.typeName.contains(name, ignoreCase = true) || it.typeCode.contains(name, ignoreCase = true) }
            .map { typeBean(call, it) }
    }

    route("GET", "/api/deviceService/v1/userDevices/devices") { call ->
        val user = call.user
        synchronized(state) {
            state.userDevices.filter { it.owner == user }.map { userDeviceBean(call, it, it.id, null, 1) } +
                state.shares.filter { it.user == user && it.status == 1 }
                    .map { userDeviceBean(call, it.userDevice, it.id, it.userDevice.id, it.deviceStatus) }
        }
    }

    route("DELETE", "/api/deviceService/v1/userDevices/deviceIds") { call ->
        val user = call.user
        val ids = call.json().getAsJsonArray("userDeviceIds")?.map { it.asInt } ?: emptyList()
        synchronized(state) {
            // An own device goes with the shares made of it; a shared device only leaves this user's list.
            val own = state.userDevices.filter { it.owner == user && it.id in ids }
            state.userDevices.removeAll(own)
            state.shares.removeIf { it.userDevice in own || (it.user == user && it.id in ids) }
        }
        null
    }

    route("GET", "/api/commonApp/v1/sentence") {
        val day = LocalDate.now().dayOfYear
        mapOf("id" to day, "sentenceTimeId" to day, "content" to SENTENCES[day % SENTENCES.size], "createTime" to null, "updateTime" to null)
    }

    route("GET", "/api/commonApp/v1/inStorage/downloadQrCode") { call ->
        val sn = call.query("sn")
        if (state.factoryDevices[sn]?.typeCode != call.query("typeCode")) throw Reply("E0404", "设备不存在")
        mapOf("qrCodePath" to "${call.base}/qrcode/$sn.png")
    }

    route("GET", "/qrcode/{file}") { call ->
        val matrix = QRCodeWriter().encode(call.path("file").removeSuffix(".png"), BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        Raw("image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }
}

private val SENTENCES = listOf("久坐一小时，起身活动五分钟。", "按摩前后多喝一杯温水。", "睡前放松肩颈，睡得更安稳。")

private fun typeBean(call: Call, type: DeviceType) = mapOf(
    "typeName" to type.typeName, "typeCode" to type.typeCode, "imageSrc" to "${call.base}/images/type-${type.typeCode}.png",
    "netMethod" to type.netMethod, "wifiRules" to type.wifiRules, "netTips" to type.netTips,
    "netImg" to "${call.base}/images/net-${type.typeCode}.png", "h5Path" to call.base + type.h5Path
)

/** A device as the home list shows it; a shared one carries its share's id and the owner's device id. */
private fun userDeviceBean(call: Call, device: UserDevice, id: Int, quoteUserDeviceId: Int?, enable: Int): Map<String, Any?> {
    val type = Catalogue.deviceType(device.device.typeCode)!!
    return typeBean(call, type) + mapOf(
        "id" to id, "deviceId" to call.state.factoryDevices.keys.indexOf(device.device.sn) + 1, "sn" to device.device.sn,
        "name" to device.name, "categoryName" to Catalogue.categories.first { it.id == type.categoryId }.name,
        "controlType" to "h5", "bluetoothName" to device.bluetoothName, "androidUuid" to device.androidUuid,
        "quoteUserDeviceId" to quoteUserDeviceId, "enable" to enable, "connStatus" to 0, "checked" to false
    )
}
