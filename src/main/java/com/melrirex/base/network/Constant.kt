package com.melrirex.base.network

class Constant {
    companion object {
        /**
         * The device's Bluetooth service, its write characteristic and its notify characteristic.
         */
        val ZXUUIDS = arrayOf(
            "0000fff0-0000-1000-8000-00805f9b34fb",
            "0000fff2-0000-1000-8000-00805f9b34fb",
            "0000fff1-0000-1000-8000-00805f9b34fb"
        )

        /**
         * The server's address, from the setting api.service; a placeholder host stands when it is
         * unset.
         */
        val API_SERVICE: String
            get() = System.getProperty("api.service") ?: "http://api.example.invalid"

        const val SUCCESS = "success"
    }
}
