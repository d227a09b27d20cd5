package stubserver

import java.util.WeakHashMap

/** An after-sales shop; a shop whose coordinates are unknown has empty ones. */
class ScenesShop(
    val name: String, val addr: String, val latitude: String, val longitude: String,
    val provinceCode: String, val cityCode: String
)

/** A mall article: its picture, title and the page it opens (served at /h5/mall/{id}). */
class ScenesMallArticle(val id: Int, val title: String, val text: String)

/** A firmware version of a device type, with its notes. */
class ScenesFirmware(val typeCode: String, val version: Int, val notes: String)

/**
 * A firmware upgrade of one device: it runs for STEPS status queries, then succeeds, or fails
 * when the device has gone offline meanwhile.
 */
class ScenesUpgradeTask(val sn: String) {
    var asked = 0
    var result = 1

    companion object {
        const val STEPS = 3
    }
}

/** The firmware each device runs and the upgrade tasks of one server. */
class ScenesShopState {
    /** Devices not listed run version 1 of their type's firmware. */
    val firmware = mutableMapOf<String, Int>()
    val tasks = mutableMapOf<String, ScenesUpgradeTask>()
    /** While set, the routes below answer nothing, as for a phone without network. */
    @Volatile var offline = false

    fun version(sn: String): Int = firmware[sn] ?: 1
}

private val scenesShopStates = WeakHashMap<StubServer, ScenesShopState>()

val StubServer.scenesShop: ScenesShopState
    get() = synchronized(scenesShopStates) { scenesShopStates.getOrPut(this) { ScenesShopState() } }

/**
 * After-sales shops by province and city, health articles and mall articles by page, device
 * shares seen by their owner (list, share to a phone, restrict or allow a shared user), and
 * firmware upgrades (devices that need one, begin, task status).
 */
fun StubServer.scenesShopRoutes() {
    fun route(method: String, path: String, handler: (Call) -> Any?) =
        this.route(method, path) { call -> if (scenesShop.offline) throw IllegalStateException("offline") else handler(call) }

    route("GET", "/api/commonApp/v1/shop") { call ->
        val province = call.query["provinceCode"].orEmpty()
        val city = call.query["cityCode"].orEmpty()
        // A municipality's city has its province's name, so the app may send the province code as the city's.
        ScenesShopCatalogue.shops.filter { (province.isEmpty() || it.provinceCode == province) && (city.isEmpty() || city in listOf(it.cityCode, it.provinceCode)) }
            .map { mapOf("name" to it.name, "addr" to it.addr, "latitude" to it.latitude, "longitude" to it.longitude) }
    }

    route("GET", "/api/commonApp/v1/article/healthKnowledge") { call ->
        scenesPage(call, ScenesShopCatalogue.healthArticles) {
            mapOf("id" to it.id, "title" to it.title, "imgUrl" to "${call.base}/images/article-${it.id}.png")
        }
    }

    route("GET", "/api/commonApp/v1/article/mall") { call ->
        scenesPage(call, ScenesShopCatalogue.mallArticles) {
            mapOf("title" to it.title, "imgUrl" to "${call.base}/images/mall-${it.id}.png", "linkUrl" to "${call.base}/h5/mall/${it.id}")
        }
    }

    route("GET", "/h5/mall/{id}") { call ->
        val article = ScenesShopCatalogue.mallArticles.firstOrNull { it.id.toString() == call.path("id") } ?: throw Reply("E404", "no such page")
        Raw("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${article.title}</title></head><body><h2>${article.title}</h2><p>${article.text}</p></body></html>".toByteArray())
    }

    route("GET", "/api/deviceService/v1/deviceShare/shared") { call ->
        val user = call.user
        synchronized(state) {
            state.userDevices.filter { it.owner == user }.map { device ->
                val shares = state.shares.filter { it.userDevice == device && it.status != 2 }
                mapOf(
                    "sn" to device.device.sn, "userDeviceName" to device.name, "sharedTotal" to shares.size,
                    "deviceTypeImg" to Catalogue.deviceType(device.device.typeCode)?.let { "${call.base}/images/type-${it.typeCode}.png" },
                    "sharedUser" to shares.map {
                        mapOf(
                            "userDeviceId" to it.id, "deviceStatus" to it.deviceStatus, "userAvatar" to it.user.avatar,
                            "userNickName" to (it.user.nickName ?: it.user.mobile), "userMobile" to it.user.mobile
                        )
                    }
                )
            }
        }
    }

    route("POST", "/api/deviceService/v1/deviceShare") { call ->
        val user = call.user
        val body = call.json()
        synchronized(state) {
            val device = state.userDevices.firstOrNull { it.owner == user && it.device.sn == body.str("sn") }
                ?: throw Reply("E0001", "设备不存在")
            val other = state.users.firstOrNull { it.mobile == body.str("userName") } ?: throw Reply("E0001", "该手机号未注册")
            if (other == user) throw Reply("E0001", "不能分享给自己")
            if (state.shares.any { it.userDevice == device && it.user == other && it.status != 2 }) throw Reply("E0001", "已分享给该用户")
            val share = Share(state.nextId(), device, other)
            state.shares.add(share)
            mapOf("id" to share.id)
        }
    }

    route("PUT", "/api/deviceService/v1/deviceShare/shared") { call ->
        val user = call.user
        val body = call.json()
        val status = body.str("status")?.toIntOrNull()?.takeIf { it in 0..1 } ?: throw Reply("E0001", "状态错误")
        synchronized(state) {
            val share = state.shares.firstOrNull { it.id.toString() == body.str("userDeviceId") && it.userDevice.owner == user }
                ?: throw Reply("E0001", "分享不存在")
            share.deviceStatus = status
        }
        null
    }

    route("GET", "/api/client-upgrade/v1/ota2/upgrade/needUpgrade") { call ->
        val user = call.user
        val devices = synchronized(state) { state.userDevices.filter { it.owner == user } }
        synchronized(scenesShop) {
            devices.mapNotNull { device ->
                val newest = ScenesShopCatalogue.newest(device.device.typeCode) ?: return@mapNotNull null
                val task = scenesShop.tasks[device.device.sn]
                val running = task != null && task.result == 1
                if (!running && scenesShop.version(device.device.sn) >= newest.version) return@mapNotNull null
                mapOf(
                    "sn" to device.device.sn, "isOnline" to if (device.device.online) 1 else 0,
                    "deviceImg" to "${call.base}/images/type-${device.device.typeCode}.png", "deviceName" to device.name,
                    "deviceCode" to device.device.typeCode, "centerStatus" to if (running) 1 else if (task?.result == 2) 3 else 2,
                    "centerResult" to mapOf("updateContent" to newest.notes)
                )
            }
        }
    }

    route("POST", "/api/client-upgrade/v1/ota2/upgrade/beginUpgrade") { call ->
        val user = call.user
        val sn = call.json().str("sn")
        val device = synchronized(state) { state.userDevices.firstOrNull { it.owner == user && it.device.sn == sn } }
            ?: throw Reply("E0001", "设备不存在")
        if (!device.device.online) throw Reply("E0001", "设备不在线")
        val newest = ScenesShopCatalogue.newest(device.device.typeCode)
        synchronized(scenesShop) {
            if (newest == null || scenesShop.version(device.device.sn) >= newest.version) throw Reply("E0001", "已是最新版本")
            scenesShop.tasks[device.device.sn] = ScenesUpgradeTask(device.device.sn)
        }
        device.device.sn
    }

    // cenTask: 1 running, 2 failed, 3 succeeded, 6 no task.
    route("GET", "/api/client-upgrade/v1/ota2/upgrade/getTaskStatus/{sn}") { call ->
        val sn = call.path("sn")
        synchronized(scenesShop) {
            val task = scenesShop.tasks[sn] ?: return@synchronized mapOf("cenTask" to 6)
            if (task.result == 1) {
                task.asked++
                if (state.factoryDevices[sn]?.online != true) task.result = 2
                else if (task.asked >= ScenesUpgradeTask.STEPS) {
                    task.result = 3
                    scenesShop.firmware[sn] = ScenesShopCatalogue.newest(state.factoryDevices.getValue(sn).typeCode)!!.version
                }
            }
            mapOf("cenTask" to task.result)
        }
    }
}

/** One page (page from 1, rows per page) of items, as the app's page beans read it. */
private fun <T> scenesPage(call: Call, items: List<T>, json: (T) -> Any): Map<String, Any> {
    val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val rows = (call.query["rows"]?.toIntOrNull() ?: 10).coerceAtLeast(1)
    val list = items.drop((page - 1) * rows).take(rows).map(json)
    return mapOf("pageNum" to page, "size" to list.size, "total" to items.size, "hasNextPage" to (page * rows < items.size), "list" to list)
}

/** The shops, articles and firmware the server ships with. */
object ScenesShopCatalogue {
    val shops = listOf(
        ScenesShop("深圳南山服务中心", "南山区科技园南路18号", "22.5405", "113.9532", "440000", "440300"),
        ScenesShop("深圳福田服务中心", "福田区深南大道6008号", "22.5410", "114.0500", "440000", "440300"),
        ScenesShop("深圳宝安服务点", "宝安区新安街道创业二路", "", "", "440000", "440300"),
        ScenesShop("广州天河服务中心", "天河区天河路385号", "23.1325", "113.3270", "440000", "440100"),
        ScenesShop("广州海珠服务点", "海珠区新港中路397号", "23.0960", "113.3170", "440000", "440100"),
        ScenesShop("北京朝阳服务中心", "朝阳区三里屯路19号", "39.9219", "116.4436", "110000", "110100"),
        ScenesShop("北京海淀服务点", "海淀区中关村大街27号", "39.9590", "116.2980", "110000", "110100")
    )

    /** Health articles, numbered from 501 so that the info detail endpoint tells them from info articles. */
    val healthArticles = listOf(
        "久坐后如何放松腰背" to "每坐一小时起身活动，配合腰背按摩十分钟。",
        "按摩前后要喝水吗" to "按摩后适量饮用温水，有助于放松。",
        "肩颈酸痛的日常护理" to "注意保暖，避免长时间低头看手机。",
        "睡前足底按摩的好处" to "足底按摩有助于放松身心，改善睡眠。",
        "按摩力度怎样选择" to "从弱档开始，以舒适不痛为宜。",
        "饭后多久可以按摩" to "饭后一小时内不宜按摩。",
        "老人使用按摩椅的注意事项" to "每次不超过十五分钟，力度选择轻柔。",
        "孕期可以按摩吗" to "孕期请勿使用按摩椅。",
        "运动后的肌肉放松" to "运动后按摩腿部肌肉，可缓解酸胀。",
        "眼疲劳的缓解方法" to "每用眼四十分钟远眺五分钟。",
        "正确的坐姿与站姿" to "坐时背部贴紧椅背，双脚平放地面。",
        "冬季保暖与按摩" to "冬季可选用加热功能，温度不宜过高。"
    ).plus((1..10).map { "按摩小贴士 $it" to "第 $it 期：按摩后起身慢一些。" }).mapIndexed { i, (title, text) -> InfoArticle(501 + i, title, "<p>$text</p>", 1661961600000L - i * 86_400_000L) }

    val mallArticles = (1..23).map { ScenesMallArticle(it, "商城精选 $it", "商城精选第 $it 期：按摩椅与按摩器配件。") }

    val firmware = listOf(
        ScenesFirmware("MC-W1", 2, "优化按摩手法，修复定时关机问题"),
        ScenesFirmware("MC-E1", 2, "提升蓝牙连接稳定性")
    )

    fun newest(typeCode: String): ScenesFirmware? = firmware.filter { it.typeCode == typeCode }.maxByOrNull { it.version }
}
