/*
 * Keeps one MQTT client for the process. initClient returns at once and connects on a new thread
 * with a clean session and a 10-second timeout; the client field is set before the connect is
 * tried.
 */
package com.melrirex.base.mqtt

import android.app.Application
import android.util.Log
import com.melrirex.base.constants.Constants
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The app's MQTT link. The broker is the setting mqtt.host, else Constants.MQTT_HOST; the client
 * connects in the background and a failed connection is only logged.
 */
class MqttManager private constructor() {
    private var client: MqttClient? = null

    companion object {
        private const val TAG = "MqttManager"
        private val instance = MqttManager()

        @JvmStatic
        fun getInstance(): MqttManager = instance
    }

    fun initClient(application: Application) {
        // A later call does nothing once a client has been set.
        if (client != null) return
        val host = System.getProperty("mqtt.host") ?: Constants.MQTT_HOST
        Thread {
            try {
                // The id joins the package name and nanoTime, so each start gets a distinct one,
                // and its state is held only in memory.
                val mqttClient = MqttClient(host, application.packageName + "-" + System.nanoTime(), MemoryPersistence())
                client = mqttClient
                mqttClient.connect(MqttConnectOptions().apply {
                    isCleanSession = true
                    connectionTimeout = 10
                })
                Log.i(TAG, "connected to $host")
            } catch (e: Exception) {
                Log.w(TAG, "no connection to $host: ${e.message}")
            }
        }.start()
    }
}
