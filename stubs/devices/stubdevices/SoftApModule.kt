package stubdevices

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Pair
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Stand-in for a Wi-Fi device's SoftAP module, which is a device and not rebuilt here, and for the
 * air around the phone. Once powered on, the module's open hotspot and the home router show in the
 * phone's scans (Robolectric's Wi-Fi shadows), and the phone joins whichever of the two the app
 * enables, the router only with its password. The module's socket is a TCP server on this machine
 * (point the setting softap.host at [address]); it answers `AT+SETWLAN=<ssid>,<password>$` (`\`,
 * `,` and `$` escaped with `\`) with OK and `AT+GETMAC` with its 6-byte MAC.
 */
class SoftApModule(val hotspot: String, val mac: String, val router: String, private val routerPassword: String) {
    /** Every command the app sent, as text. */
    val received = mutableListOf<String>()
    /** The router SSID and password the app handed the module. */
    var credentials: kotlin.Pair<String, String>? = null
    private val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
    val address: String get() = "127.0.0.1:${server.localPort}"
    private val handler = Handler(Looper.getMainLooper())
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val wifi get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private var lastEnabled: Pair<Int, Boolean>? = null
    private var on = false
    private val tick = object : Runnable {
        override fun run() {
            if (!on) return
            val enabled = shadowOf(wifi).lastEnabledNetwork
            if (enabled != null && enabled !== lastEnabled) {
                lastEnabled = enabled
                @Suppress("DEPRECATION")
                val config = wifi.configuredNetworks.firstOrNull { it.networkId == enabled.first }
                if (config?.SSID == "\"$hotspot\"" || (config?.SSID == "\"$router\"" && config.preSharedKey == "\"$routerPassword\"")) {
                    join(config.SSID)
                }
            }
            handler.postDelayed(this, 100)
        }
    }

    fun powerOn() {
        on = true
        shadowOf(wifi).setScanResults(listOf(
            ShadowScanResult.newInstance(hotspot, "02:00:00:00:00:01", "[ESS]", -40, 2412),
            ShadowScanResult.newInstance(router, "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)
        ))
        thread(isDaemon = true, name = "softap-module") {
            while (on) {
                val socket = try { server.accept() } catch (e: Exception) { return@thread }
                thread(isDaemon = true) { serve(socket) }
            }
        }
        handler.post(tick)
    }

    fun powerOff() {
        on = false
        server.close()
    }

    /** Puts the phone on the network and tells the system, as a real join would. */
    @Suppress("DEPRECATION")
    private fun join(quotedSsid: String) {
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(quotedSsid) })
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
    }

    private fun serve(socket: Socket) = socket.use {
        val buffer = ByteArray(1024)
        while (true) {
            val n = try { it.getInputStream().read(buffer) } catch (e: Exception) { -1 }
            if (n <= 0) return
            val command = String(buffer, 0, n)
            synchronized(received) { received.add(command) }
            val reply = when {
                command.startsWith("AT+SETWLAN=") && command.endsWith("$") -> {
                    val fields = unescape(command.removePrefix("AT+SETWLAN=").dropLast(1))
                    credentials = fields[0] to fields.getOrElse(1) { "" }
                    "OK".toByteArray()
                }
                command.startsWith("AT+GETMAC") -> ByteArray(6) { i -> mac.substring(i * 2, i * 2 + 2).toInt(16).toByte() }
                else -> "ERROR".toByteArray()
            }
            it.getOutputStream().write(reply)
            it.getOutputStream().flush()
        }
    }

    /** Splits at unescaped commas and drops the escapes. */
    private fun unescape(text: String): List<String> {
        val fields = mutableListOf(StringBuilder())
        var escaped = false
        for (c in text) {
            when {
                escaped -> { fields.last().append(c); escaped = false }
                c == '\\' -> escaped = true
                c == ',' -> fields.add(StringBuilder())
                else -> fields.last().append(c)
            }
        }
        return fields.map { it.toString() }
    }
}
