/*
 * Answers the info, image and after-sales endpoints from memory, all wrapped in the JSON envelope
 * except the HTML article pages and PNG images. Each server's orders and feedback live in one
 * ServiceInfoState, created on first use and kept in a WeakHashMap keyed by that server; its own
 * monitor guards both lists, both in its synchronized methods and in the routes that lock
 * serviceInfo. Order numbers join the creation date with the last four digits of the id: on
 * 2022-09-20, id 123 gives 202209200123. An order's status is never stored but worked out from the
 * clock and the rated flag: 0 until a full day after the appointment, then 1, then 2 once rated. A
 * rating is accepted only in status 1 and needs three scores from 1 to 5.
 */
package stubserver

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.WeakHashMap
import javax.imageio.ImageIO

/**
 * An info article. contentType 0 opens its detail (content), 1 its web page (served at
 * /h5/article/{id}); a video article (hasContent 0) only plays.
 */
class InfoArticle(
    val id: Int, val title: String, val content: String, val deployTime: Long,
    val hasContent: Int = 1, val contentType: Int? = 0, val video: Boolean = false, val publishStatus: Int = 1
)

/**
 * An after-sales order of a user. It is in service (0) until its appointment day is over, then
 * waits for the user's rating (1), and is complete (2) once rated.
 */
class ServiceOrder(
    val id: Int, val user: User, val orderNo: Long, val serviceType: Int, val customerName: String, val mobile: String,
    val deviceTypeCode: String, val region: String, val address: String, val appointmentTime: Long, val createTime: Long,
    val sn: String = "", val newAddress: String = "", val buyTime: Long = 0
) {
    var rated = false
    var serviceAttitude = 0
    var serviceEfficiency = 0
    var serviceQuality = 0
    var leaveMsg = ""
    var updateTime = createTime

    fun status(now: Long = System.currentTimeMillis()): Int = when {
        rated -> 2
        now >= appointmentTime + DAY -> 1
        else -> 0
    }

    companion object {
        const val DAY = 24 * 3600 * 1000L
    }
}

/** A suggestion or feedback, with the phone to answer on when one was given. */
class ServiceFeedback(val user: User?, val phone: String?, val content: String, val type: Int, val platCode: String?,
    val images: List<String> = emptyList())

/** The info articles, the image pager's pictures and the after-sales orders and feedback of one server. */
class ServiceInfoState(private val state: State) {
    val articles = ServiceInfoCatalogue.articles
    val orders = mutableListOf<ServiceOrder>()
    val feedbacks = mutableListOf<ServiceFeedback>()

    @Synchronized
    fun addOrder(
        user: User, serviceType: Int, customerName: String, mobile: String, deviceTypeCode: String, region: String,
        address: String, appointmentTime: Long, sn: String = "", newAddress: String = "", buyTime: Long = 0,
        createTime: Long = System.currentTimeMillis()
    ): ServiceOrder {
        val id = state.nextId()
        val orderNo = SimpleDateFormat("yyyyMMdd").format(Date(createTime)).toLong() * 10000 + id % 10000
        return ServiceOrder(id, user, orderNo, serviceType, customerName, mobile, deviceTypeCode, region, address,
            appointmentTime, createTime, sn, newAddress, buyTime).also { orders.add(it) }
    }

    @Synchronized
    fun order(user: User, id: String): ServiceOrder =
        orders.firstOrNull { it.id.toString() == id && it.user == user } ?: throw Reply("E0001", "订单不存在")
}

private val serviceInfoStates = WeakHashMap<StubServer, ServiceInfoState>()

val StubServer.serviceInfo: ServiceInfoState
    get() = synchronized(serviceInfoStates) { serviceInfoStates.getOrPut(this) { ServiceInfoState(state) } }

/** Info articles, the image pager's list, after-sales orders (create, list, read, delete, rate) and feedback. */
fun StubServer.serviceInfoRoutes() {
    route("GET", "/api/commonApp/v1/article/info") { call ->
        val title = call.query["title"].orEmpty()
        page(call, serviceInfo.articles.filter { it.publishStatus == 1 && it.title.contains(title, ignoreCase = true) }) {
            articleJson(call, it)
        }
    }

    route("GET", "/api/commonApp/v1/article/info/{id}") { call ->
        // The health articles of the scenes open in this detail too (ids from 501).
        val article = (serviceInfo.articles + ScenesShopCatalogue.healthArticles).firstOrNull { it.id.toString() == call.path("id") && it.publishStatus == 1 }
            ?: throw Reply("E0001", "文章不存在")
        articleJson(call, article)
    }

    route("GET", "/h5/article/{id}") { call ->
        val article = serviceInfo.articles.firstOrNull { it.id.toString() == call.path("id") } ?: throw Reply("E404", "no such page")
        Raw("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${article.title}</title></head><body><h2>${article.title}</h2>${article.content}</body></html>".toByteArray())
    }

    route("GET", "/api/commonApp/v1/loadGraph") { call ->
        ServiceInfoCatalogue.graphs.map { "${call.base}/images/$it.png" }
    }

    route("GET", "/images/{name}") { call ->
        Raw("image/png", png(call.path("name")))
    }

    route("POST", "/api/commonApp/v1/serviceOrder") { call ->
        val user = call.user
        val body = call.json()
        fun need(name: String) = body.str(name)?.takeIf { it.isNotBlank() } ?: throw Reply("E0001", "缺少参数 $name")
        val serviceType = body.str("serviceType")?.toIntOrNull()?.takeIf { it in 0..2 } ?: throw Reply("E0001", "服务类型错误")
        val order = serviceInfo.addOrder(
            user, serviceType, need("customerName"), need("mobile"), need("deviceTypeCode"), need("region"), need("address"),
            need("appointmentTime").toLong(),
            sn = if (serviceType == 2) need("sn") else "",
            newAddress = if (serviceType == 1) need("newAddress") else "",
            buyTime = if (serviceType == 2) need("buyTime").toLong() else 0
        )
        orderJson(order)
    }

    route("GET", "/api/commonApp/v1/serviceOrder") { call ->
        val user = call.user
        val status = call.query("orderStatus").toIntOrNull()
        val now = System.currentTimeMillis()
        val mine = synchronized(serviceInfo) {
            serviceInfo.orders.filter { it.user == user && it.status(now) == status }.sortedByDescending { it.createTime }
        }
        page(call, mine) { orderJson(it) }
    }

    route("GET", "/api/commonApp/v1/serviceOrder/{orderId}") { call ->
        orderJson(serviceInfo.order(call.user, call.path("orderId")))
    }

    route("DELETE", "/api/commonApp/v1/serviceOrder/{orderId}") { call ->
        val order = serviceInfo.order(call.user, call.path("orderId"))
        synchronized(serviceInfo) { serviceInfo.orders.remove(order) }
        null
    }

    route("POST", "/api/commonApp/v1/serviceOrder/evaluate") { call ->
        val user = call.user
        val body = call.json()
        val order = serviceInfo.order(user, body.str("orderId").orEmpty())
        if (order.status() != 1) throw Reply("E0001", "该订单当前不能评价")
        fun score(name: String) = body.str(name)?.toIntOrNull()?.takeIf { it in 1..5 } ?: throw Reply("E0001", "请为每一项打分")
        val attitude = score("serviceAttitude")
        val efficiency = score("serviceEfficiency")
        val quality = score("serviceQuality")
        synchronized(serviceInfo) {
            order.serviceAttitude = attitude
            order.serviceEfficiency = efficiency
            order.serviceQuality = quality
            order.leaveMsg = body.str("leaveMsg").orEmpty()
            order.rated = true
            order.updateTime = System.currentTimeMillis()
        }
        null
    }

    // Suggestions of the service hub (phone, content, type 2) and the older form (mobile, content).
    route("POST", "/api/app/v1/feedbacks") { call -> feedback(call, "phone") }
    route("POST", "/api/commonApp/v1/feedback") { call -> feedback(call, "mobile") }
}

private fun StubServer.feedback(call: Call, phoneField: String): Any? {
    val body = call.json()
    val content = body.str("content")?.takeIf { it.isNotBlank() } ?: throw Reply("E0001", "缺少参数 content")
    val user = runCatching { call.user }.getOrNull()
    synchronized(serviceInfo) {
        serviceInfo.feedbacks.add(ServiceFeedback(user, body.str(phoneField), content, body.str("type")?.toIntOrNull() ?: 0, body.str("platCode"),
            (1..4).mapNotNull { body.str("image$it") }))
    }
    return null
}

/** One page (page from 1, rows per page) of items, as the app's list beans read it. */
private fun <T> page(call: Call, items: List<T>, json: (T) -> Any): Map<String, Any> {
    val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val rows = (call.query["rows"]?.toIntOrNull() ?: 10).coerceAtLeast(1)
    val list = items.drop((page - 1) * rows).take(rows).map(json)
    return mapOf("pageNum" to page, "size" to list.size, "total" to items.size, "hasNextPage" to (page * rows < items.size), "list" to list)
}

private fun articleJson(call: Call, a: InfoArticle) = mapOf(
    "id" to a.id, "platId" to ServiceInfoCatalogue.PLAT_ID, "title" to a.title, "imgUrl" to "${call.base}/images/article-${a.id}.png",
    "orderNum" to a.id, "publishStatus" to a.publishStatus, "content" to a.content, "createTime" to a.deployTime,
    "updateTime" to a.deployTime, "deployTime" to a.deployTime, "hasContent" to a.hasContent,
    "videoUrl" to if (a.video) "${call.base}/media/article-${a.id}.mp4" else "",
    "linkUrl" to if (a.contentType == 1) "${call.base}/h5/article/${a.id}" else "", "contentType" to a.contentType
)

private fun orderJson(o: ServiceOrder) = mapOf(
    "id" to o.id, "platId" to ServiceInfoCatalogue.PLAT_ID, "userId" to o.user.id, "orderNo" to o.orderNo,
    "customerName" to o.customerName, "mobile" to o.mobile, "deviceTypeCode" to o.deviceTypeCode, "sn" to o.sn,
    "region" to o.region, "address" to o.address, "newAddress" to o.newAddress, "serviceType" to o.serviceType,
    "orderStatus" to o.status(), "appointmentTime" to o.appointmentTime, "ackTime" to o.createTime, "buyTime" to o.buyTime,
    "createTime" to o.createTime, "updateTime" to o.updateTime, "serviceAttitude" to o.serviceAttitude,
    "serviceEfficiency" to o.serviceEfficiency, "serviceQuality" to o.serviceQuality, "leaveMsg" to o.leaveMsg
)

/** A placeholder picture: one colour, picked from the name. */
private fun png(name: String): ByteArray {
    val image = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color.getHSBColor((name.hashCode() and 0xff) / 255f, 0.45f, 0.85f)
    g.fillRect(0, 0, 320, 180)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** The articles and pictures the server ships with. */
object ServiceInfoCatalogue {
    /** The platform "ihoco" that the app names in platCode. */
    const val PLAT_ID = 1

    val graphs = listOf("graph-1", "graph-2", "graph-3")

    private fun day(date: String): Long = SimpleDateFormat("yyyy-MM-dd").parse(date).time

    private fun text(vararg paragraphs: String) = paragraphs.joinToString("") { "<p>$it</p>" }

    val articles = listOf(
        InfoArticle(1, "按摩椅日常保养指南", text("按摩椅使用后请擦拭皮面，避免阳光直射。", "每月检查一次电源线和插头。"), day("2022-09-20")),
        InfoArticle(2, "久坐办公族的肩颈放松方法", text("每工作一小时起身活动五分钟。", "配合肩颈按摩，每次十五分钟为宜。"), day("2022-09-18")),
        InfoArticle(3, "新品发布：按摩椅 W1", text("W1 支持手机联网控制与固件升级。"), day("2022-09-15"), contentType = 1),
        InfoArticle(4, "三分钟学会使用按摩枕", "", day("2022-09-12"), hasContent = 0, contentType = null, video = true),
        InfoArticle(5, "按摩椅的正确使用时长", text("单次使用建议不超过三十分钟。", "饭后一小时内不宜使用。"), day("2022-09-10")),
        InfoArticle(6, "睡前放松：足底按摩的好处", text("足底按摩有助于放松身心，改善睡眠。"), day("2022-09-08")),
        InfoArticle(7, "按摩椅售后服务说明", text("整机保修三年，工单可在售后服务中提交。"), day("2022-09-05"), contentType = 1),
        InfoArticle(8, "腰背按摩的注意事项", text("腰部有伤时请先咨询医生。", "力度从弱档开始，逐步调整。"), day("2022-09-01")),
        InfoArticle(9, "家庭健康小常识：正确坐姿", text("坐时背部贴紧椅背，双脚平放地面。"), day("2022-08-28")),
        InfoArticle(10, "按摩枕的清洁方法", text("取下外套单独清洗，主机请勿沾水。"), day("2022-08-25")),
        InfoArticle(11, "视频：按摩椅联网教程", "", day("2022-08-20"), hasContent = 0, contentType = null, video = true),
        InfoArticle(12, "秋季养生：按摩与作息", text("秋季早睡早起，配合温热按摩更舒适。"), day("2022-08-15")),
        InfoArticle(13, "按摩椅摆放位置建议", text("按摩椅背后请预留二十厘米空间，便于靠背放倒。"), day("2022-08-10")),
        InfoArticle(14, "旧版说明书（已下架）", text("本说明书已被新版替代。"), day("2021-01-10"), publishStatus = 0)
    )
}
