package stubserver

import java.util.Base64
import java.util.WeakHashMap

/** The avatars users uploaded, by user id, with a version that changes their address. */
class UserAvatars {
    val images = mutableMapOf<Int, ByteArray>()
    var version = 0
}

private val userAvatars = WeakHashMap<StubServer, UserAvatars>()

val StubServer.avatars: UserAvatars
    get() = synchronized(userAvatars) { userAvatars.getOrPut(this) { UserAvatars() } }

/**
 * The account: captchas, register, login by password or captcha, passwords, the profile, account
 * deletion, and the share messages a user answers. (Feedback is ServiceInfoRoutes'.)
 */
fun StubServer.userRoutes() {
    route("GET", "/") { "stub server" }
    route("POST", "/") { "stub server" }

    for (path in listOf("/api/uac/v1/user/captchaV2", "/api/uac/v1/user/captcha")) {
        route("GET", path) { call ->
            val mobile = call.query("mobile")
            if (!mobile.matches(Regex("^1[3-9]\\d{9}$"))) throw Reply("E0001", "手机号格式不正确")
            call.state.sendCaptcha(mobile, call.query("type"))
            ""
        }
    }

    route("POST", "/api/uac/v1/user/register") { call ->
        val body = call.json()
        val mobile = body.str("mobile") ?: throw Reply("E0001", "缺少参数 mobile")
        val password = body.str("password")?.takeIf { it.isNotEmpty() } ?: throw Reply("E0001", "缺少参数 password")
        synchronized(call.state) {
            if (call.state.user(mobile) != null) throw Reply("E03023", "账号已注册")
            if (!call.state.useCaptcha(mobile, "register", body.str("captcha"))) throw Reply("E0102", "验证码错误")
            loginReply(call, call.state.addUser(mobile, password).apply { firstLogin = false })
        }
    }

    route("POST", "/api/uac/v1/user/login") { call ->
        val body = call.json()
        val mobile = body.str("mobile") ?: throw Reply("E0001", "缺少参数 mobile")
        synchronized(call.state) {
            val user = call.state.user(mobile)
            when (body.str("loginType")) {
                "mobile" -> {
                    if (user == null) throw Reply("E0101", "账号未注册")
                    if (user.password == null || user.password != body.str("password")) throw Reply("E0103", "密码错误")
                    loginReply(call, user)
                }
                // A code login of a new phone opens its account, which then sets its password.
                "mobileCaptcha" -> {
                    if (!call.state.useCaptcha(mobile, "login", body.str("captcha"))) throw Reply("E0102", "验证码错误")
                    loginReply(call, user ?: call.state.addUser(mobile, null))
                }
                else -> throw Reply("E0001", "不支持的登录方式")
            }
        }
    }

    route("POST", "/api/uac/v1/user/password/set") { call ->
        val password = call.form["password"]?.takeIf { it.isNotEmpty() } ?: throw Reply("E0001", "缺少参数 password")
        call.user.apply { this.password = password; firstLogin = false }
        ""
    }

    route("POST", "/api/uac/v1/user/password") { call ->
        val body = call.json()
        val account = body.str("account") ?: throw Reply("E0001", "缺少参数 account")
        val password = body.str("newPassword")?.takeIf { it.isNotEmpty() } ?: throw Reply("E0001", "缺少参数 newPassword")
        synchronized(call.state) {
            val user = call.state.user(account) ?: throw Reply("E0101", "账号未注册")
            if (!call.state.useCaptcha(account, body.str("type") ?: "", body.str("captcha"))) throw Reply("E0102", "验证码错误")
            user.password = password
            user.firstLogin = false
        }
        ""
    }

    route("POST", "/api/uac/v1/user/password/change") { call ->
        val body = call.json()
        val user = call.user
        if (user.password != body.str("oldPassword")) throw Reply("E0104", "原密码错误")
        user.password = body.str("password")?.takeIf { it.isNotEmpty() } ?: throw Reply("E0001", "缺少参数 password")
        ""
    }

    route("GET", "/api/uac/v1/userInfos/{id}") { call ->
        call.user
        val user = synchronized(call.state) { call.state.users.firstOrNull { it.id.toString() == call.path("id") } }
            ?: throw Reply("E0101", "用户不存在")
        userInfo(call, user)
    }

    route("PUT", "/api/uac/v1/userInfos") { call ->
        val body = call.json()
        val user = call.user
        body.str("avatar")?.let { b64 ->
            val image = try { Base64.getDecoder().decode(b64) } catch (e: IllegalArgumentException) { throw Reply("E0001", "头像不是 Base64") }
            synchronized(avatars) {
                avatars.images[user.id] = image
                user.avatar = "/avatars/${user.id}-${++avatars.version}.jpg"
            }
        }
        // The app sends the profile it holds; a field it leaves out keeps its value.
        body.str("nickName")?.let { user.nickName = it }
        body.str("sex")?.let { user.sex = it.toInt() }
        body.str("birthDate")?.let { user.birthDate = it.toLong() }
        body.str("tolerance")?.let { user.tolerance = it.toInt() }
        body.str("height")?.let { user.height = it }
        body.str("weight")?.let { user.weight = it }
        userInfo(call, user)
    }

    route("GET", "/avatars/{file}") { call ->
        val id = call.path("file").substringBefore('-').toIntOrNull()
        Raw("image/jpeg", synchronized(avatars) { avatars.images[id] } ?: throw Reply("E404", "no such file"))
    }

    route("DELETE", "/api/uac/v1/user/delete") { call ->
        val user = call.user
        synchronized(call.state) {
            call.state.users.remove(user)
            call.state.tokens.values.removeAll { it == user }
            call.state.shares.removeAll { it.user == user || it.userDevice.owner == user }
            call.state.userDevices.removeAll { it.owner == user }
        }
        null
    }

    // The devices other users shared with this one, and its answer to one of them.
    route("GET", "/api/deviceService/v1/deviceShare") { call ->
        val user = call.user
        if (call.query("userId") != user.id.toString()) throw Reply("E0001", "userId 与登录用户不符")
        synchronized(call.state) {
            call.state.shares.filter { it.user == user }.map {
                mapOf("id" to it.id, "sn" to it.userDevice.device.sn, "deviceName" to it.userDevice.name,
                    "mobile" to it.userDevice.owner.mobile, "status" to it.status)
            }
        }
    }

    route("PUT", "/api/deviceService/v1/deviceShare") { call ->
        val body = call.json()
        val user = call.user
        val status = body.str("status")?.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: throw Reply("E0001", "status 只能是 1 或 2")
        synchronized(call.state) {
            val share = call.state.shares.firstOrNull { it.id.toString() == body.str("id") && it.user == user }
                ?: throw Reply("E0001", "分享不存在")
            share.status = status
        }
        emptyMap<String, Any>()
    }
}

private fun loginReply(call: Call, user: User) = mapOf(
    "token" to call.state.login(user), "firstLogin" to user.firstLogin,
    "user" to mapOf("id" to user.id.toString(), "mobile" to user.mobile)
)

private fun userInfo(call: Call, user: User) = mapOf(
    "userId" to user.id.toString(), "avatar" to user.avatar?.let { call.base + it }, "nickName" to user.nickName,
    "sex" to user.sex, "birthDate" to user.birthDate, "massageExperience" to user.massageExperience,
    "tolerance" to user.tolerance, "isQuestionComplete" to false, "height" to user.height, "weight" to user.weight
)
