package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Stand-in for the app's REST server, which can't be had: every endpoint the app's ApiService
 * interfaces declare, answered from the state in memory (State) and a small shipped catalogue
 * (Catalogue). Replies use the app's envelope {errCode, errMsg, data}; errCode "0" is success.
 * Run it alone with `mvn test-compile exec:java` (port 8080, or -Dstub.port), or in-process with
 * StubServer().start().
 */
class StubServer(port: Int = 0) {
    val state = State()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Route>()
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        commonRoutes()
        serviceInfoRoutes()
        mainRoutes()
        userRoutes()
        scenesShopRoutes()
        deviceNetRoutes()
        http.createContext("/") { exchange -> exchange.use { dispatch(it) } }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    }

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    /** Registers a handler for a method and a path whose {name} segments become call.path(name). */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes.add(Route(method, path.trim('/').split('/'), handler))
    }

    private fun dispatch(exchange: HttpExchange) {
        val segments = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val match = routes.asSequence().mapNotNull { route -> route.match(exchange.requestMethod, segments)?.let { route to it } }.firstOrNull()
        if (match == null) {
            send(exchange, 404, "application/json", gson.toJson(envelope("E404", "no such endpoint", null)).toByteArray())
            return
        }
        val call = Call(this, exchange, match.second)
        val reply = try {
            when (val result = match.first.handler(call)) {
                is Raw -> result
                else -> Raw("application/json", gson.toJson(envelope("0", "", result)).toByteArray())
            }
        } catch (e: Reply) {
            Raw("application/json", gson.toJson(envelope(e.code, e.message, null)).toByteArray())
        }
        send(exchange, 200, reply.contentType, reply.bytes)
    }

    private fun envelope(code: String, msg: String?, data: Any?) =
        mapOf("errCode" to code, "errMsg" to msg, "data" to data)

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$contentType; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Any?) {
        fun match(requestMethod: String, path: List<String>): Map<String, String>? {
            if (requestMethod != method || path.size != segments.size) return null
            val params = mutableMapOf<String, String>()
            for ((pattern, value) in segments.zip(path)) {
                if (pattern.startsWith("{")) params[pattern.trim('{', '}')] = value
                else if (pattern != value) return null
            }
            return params
        }
    }

    companion object {
        val gson = Gson()

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(System.getProperty("stub.port")?.toInt() ?: 8080).start()
            println("stub server on ${server.url}; start the app with -Dapi.service=${server.url}")
        }
    }
}

/** One request: its path parameters, query, form fields, JSON body and the logged-in user. */
class Call(val server: StubServer, private val exchange: HttpExchange, private val params: Map<String, String>) {
    val body: String = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
    val query: Map<String, String> = decode(exchange.requestURI.rawQuery)
    val form: Map<String, String> get() = decode(body)
    val state: State get() = server.state

    fun path(name: String): String = params.getValue(name)

    fun query(name: String): String = query[name] ?: throw Reply("E0001", "缺少参数 $name")

    fun json(): JsonObject = if (body.isBlank()) JsonObject() else StubServer.gson.fromJson(body, JsonObject::class.java)

    fun <T> body(type: Class<T>): T = StubServer.gson.fromJson(body, type)

    /** The address the app reached this server at, for URLs the server hands out. */
    val base: String get() = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1")

    /** The user whose login token came in the token header; E0300 when there is none or it is stale. */
    val user: User
        get() = state.tokens[exchange.requestHeaders.getFirst(TOKEN_HEADER) ?: ""]
            ?: throw Reply("E0300", "登录过期，请重新登录")

    companion object {
        const val TOKEN_HEADER = "token"

        private fun decode(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
    }
}

/** A refusal: the server answers errCode code and errMsg message. */
class Reply(val code: String, override val message: String) : Exception(message)

/** A reply that is not the JSON envelope, such as a file. */
class Raw(val contentType: String, val bytes: ByteArray)

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
