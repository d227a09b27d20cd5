package stubserver

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/** An account, with its profile. */
class User(val id: Int, val mobile: String, var password: String?) {
    var firstLogin = true
    var nickName: String? = null
    var avatar: String? = null
    var sex: Int? = null
    var birthDate: Long? = null
    var massageExperience: String? = null
    var tolerance: Int? = null
    var height: String? = null
    var weight: String? = null
}

/** A device the factory made: its serial number, its type and, for Wi-Fi modules, its MAC. */
class FactoryDevice(val sn: String, val typeCode: String, val mac: String?, var online: Boolean)

/** A device bound to its owner's account. */
class UserDevice(val id: Int, val owner: User, val device: FactoryDevice, var name: String) {
    var bluetoothName: String? = null
    var androidUuid: String? = null
}

/**
 * A device one user shares with another: status 0 waits for the other user's answer, 1 accepted,
 * 2 refused; deviceStatus 1 lets the other user use it, 0 restricts it.
 */
class Share(val id: Int, val userDevice: UserDevice, val user: User) {
    var status = 0
    var deviceStatus = 1
}

/** Everything the server has learned since it started, besides the shipped catalogue. */
class State {
    private val ids = AtomicInteger(100)
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, User>()
    /** The captcha sent to each phone for each purpose ("phone/type"), valid once. */
    val captchas = mutableMapOf<String, String>()
    val factoryDevices = Catalogue.factoryDevices().associateBy { it.sn }.toMutableMap()
    val userDevices = mutableListOf<UserDevice>()
    val shares = mutableListOf<Share>()

    fun nextId(): Int = ids.incrementAndGet()

    @Synchronized
    fun user(mobile: String): User? = users.firstOrNull { it.mobile == mobile }

    @Synchronized
    fun addUser(mobile: String, password: String?): User = User(nextId(), mobile, password).also { users.add(it) }

    @Synchronized
    fun login(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user }

    /** Prints the code as an SMS gateway would send it. */
    @Synchronized
    fun sendCaptcha(mobile: String, type: String): String {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        captchas["$mobile/$type"] = code
        println("[sms] captcha for $mobile ($type): $code")
        return code
    }

    /** True when the code is the one sent for this phone and purpose; it can be used once. */
    @Synchronized
    fun useCaptcha(mobile: String, type: String, code: String?): Boolean =
        code != null && captchas["$mobile/$type"] == code && captchas.remove("$mobile/$type") != null
}
