/*
 * Frames hex commands, writes them to the BLE write characteristic and listens on the notify
 * characteristic of the single connected device, all through one lazily created singleton.
 * writeData builds 7B, a total-length byte, an operate byte, the payload and a checksum, caches
 * the frame and can queue one delayed resend on the companion Handler. openBleIndicate must run
 * first: it stores the device that write() needs and passes every notification, as hex, to
 * analyseData. analyseData stores and posts serial-number frames and posts every other frame on
 * the RECEIVER_DATA bus.
 */
package com.melrirex.supper.basecommon.ble

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.network.Constant
import com.melrirex.base.utils.HexUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.supper.basecommon.data.DataManager
import java.util.Locale
import kotlin.experimental.or

@SuppressLint("StaticFieldLeak")
class BleTransferController private constructor() {

    var reSendDataCount = 0
    private var receiveData = java.lang.StringBuffer()
    /**
     * Counts resends already scheduled by repeat(); it allows two, then resets to zero without
     * scheduling another.
     */
    private var repeatCount = 0
    /**
     * Delay in milliseconds before a queued REPEAT message resends the cached frame.
     */
    private val repeatTime = 500L
    /**
     * Holds the full framed hex string, checksum included, that REPEAT messages resend.
     */
    private var sendCommandCache = ""   //缓存发送的指令
    /**
     * Set only by openBleIndicate and stopIndicate, and only when exactly one device is connected;
     * write() drops data while it is null.
     */
    private var device: BleDevice? = null
    /**
     * Set before the device check, so a call with zero or several connected devices still blocks
     * later openBleIndicate calls until stopIndicate clears it.
     */
    private var alreadyIndicate = false

    companion object {
        const val REPEAT = 1
        const val DEV_DATA = 2
        private const val showLog = true
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BleTransferController()
        }
        /**
         * Shared by every instance; add allows duplicates and remove drops a single occurrence.
         */
        private val dataListeners = ArrayList<DevDataListener>()

        /**
         * Built with the looper of the thread that first initializes the companion, so REPEAT and
         * DEV_DATA messages are handled on that thread.
         */
        private val mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    REPEAT -> {
                        val content = msg.obj as String
                        Log.e("app重发数据", content)
                        // Goes through write(), so a resend is dropped while no device is stored,
                        // and it queues no further resend.
                        INSTANCE.write(HexUtil.hexStringToBytes(content))
                    }

                    DEV_DATA -> {
                        for (i in dataListeners) {
                            // An exception from one listener is swallowed so the remaining
                            // listeners are still called.
                            try {
                                i.onDevData()
                            } catch (ex: Exception) {
                            }

                        }
                    }
                }


            }
        }
    }

    fun registerDevDataListener(listener: DevDataListener) {
        dataListeners.add(listener)
    }

    fun unRegisterDevDataListener(listener: DevDataListener) {
        dataListeners.remove(listener)
    }


    /**
     * Cancels any pending resend, then queues a new one until two have been queued; the third call
     * resets the count instead of queuing.
     */
    private fun repeat(command: String) {
        Log.e("app重发数据", command)
        mHandler.removeMessages(REPEAT)
        if (repeatCount < 2) {
            repeatCount += 1
            val msg = mHandler.obtainMessage()
            msg.what = REPEAT
            msg.obj = command
            mHandler.sendMessageDelayed(msg, repeatTime)

        } else repeatCount = 0
    }


    /**
     * data must hold at least 8 hex characters; characters 6 to 8 are the operate byte, and any
     * value but FF clears the count and the pending resend.
     */
    private fun cancelRepeat(data: String) {
        val operate = data.substring(6, 8)
        if (operate != "FF") {
            repeatCount = 0
            mHandler.removeMessages(REPEAT)
        }
    }


    //指令发送
    fun sendCommand(command: String) {
        // Unlike writeData, sends the hex as given with no frame, checksum or resend, to
        // DataManager's device rather than the stored one.
        val data = HexUtil.hexToByte(command)
        val device = DataManager.getInstance().bleDevice
        BleManager.getInstance().write(
            device,
            Constant.ZXUUIDS[0],
            Constant.ZXUUIDS[1],
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                }

                override fun onWriteFailure(exception: BleException) {
                }
            })
    }


    fun writeData(
        ack: Int = 0,
        command: String,
        addition: String = "",
        isRepeat: Boolean = false
    ) {
        // Only the first byte of command is used; a non-zero ack ORs in the 0x80 bit, so command
        // 50 gives byte 0x50 with ack 0 and 0xD0 otherwise.
        val operate =
            HexUtil.intToHex((HexUtil.hexStringToBytes("${if (ack == 0) "00" else "80"}")[0] or HexUtil.hexStringToBytes(
                command
            )[0]).toInt())
        val dataStart = "7B"
        // The length byte counts the whole frame: payload bytes plus 7B, length, operate and
        // checksum. For example, addition 0201 gives 4/2+4 = 6, and an odd-length addition is
        // rounded down.
        val fixedMessage = "$dataStart${HexUtil.intToHex((addition.length / 2) + 4)}$operate$addition"
        // Checksum over all preceding hex bytes; isCorrect recomputes it the same way.
        val crcCode = HexUtil.addHexString(fixedMessage)
        val data = "$fixedMessage$crcCode"
        sendCommandCache = data
        LogUtils.e("发送数据：${this.sendCommandCache}")
        write(HexUtil.hexStringToBytes(sendCommandCache))
        // Only one resend is queued here, and a newer call replaces an older pending one.
        if (isRepeat) {
            mHandler.removeMessages(REPEAT)//将之前的取消
            val msg = mHandler.obtainMessage()
            msg.what = REPEAT
            msg.obj = sendCommandCache
            mHandler.sendMessageDelayed(msg, repeatTime)
        }
    }


    private fun write(data: ByteArray) {
        if (device == null) return
        BleManager.getInstance().write(
            device,
            Constant.ZXUUIDS[0],
            Constant.ZXUUIDS[1],
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                }

                override fun onWriteFailure(exception: BleException) {
                }
            })

    }

    private fun reply() {
        // Sends frame 7B 06 50 02 01 plus checksum, the same frame confirmConnect sends.
        writeData(0, "50", "0201", false)
    }


    fun openBleIndicate() {
        if (alreadyIndicate) return
        alreadyIndicate = true
        var bleDevices = BleManager.getInstance().allConnectedDevice
        // Notifications open only when exactly one device is connected.
        if(null != bleDevices && bleDevices.size == 1){
            device = bleDevices[0]
            LogUtils.e("打开通知：bleDevice:${device} service:${Constant.ZXUUIDS[0]} uuid:${Constant.ZXUUIDS[2]}")
            BleManager.getInstance().notify(
                device,
                Constant.ZXUUIDS[0],
                Constant.ZXUUIDS[2],
                object : BleNotifyCallback() {
                    override fun onNotifySuccess() {
                        LogUtils.e("onIndicateSuccess")
                    }

                    override fun onCharacteristicChanged(data: ByteArray) {
                        // Each notification packet is analysed on its own; nothing is buffered
                        // across packets.
                        val hex = HexUtil.getHexString(data,0,data.size,false)
                        analyseData(hex)
                    }


                    override fun onNotifyFailure(exception: BleException) {
                        LogUtils.e("onIndicateFailure:${exception}")
                    }
                })
        }
    }

    fun stopIndicate() {
        var bleDevices = BleManager.getInstance().allConnectedDevice
        if(null != bleDevices && bleDevices.size == 1){
            device = bleDevices[0]
            BleManager.getInstance().stopNotify(
                device,
                Constant.ZXUUIDS[0],
                Constant.ZXUUIDS[2]
            )
        }
        LogUtils.e("关闭通知：bleDevice:${device} service:${Constant.ZXUUIDS[0]} uuid:${Constant.ZXUUIDS[2]}")
        // Cleared even when no single device was found, so openBleIndicate can try again.
        alreadyIndicate = false
    }

    fun isReceiveComplete(message: String): Boolean {
        val bleByte = HexUtil.hexStringToBytes(message)
        // Byte 1 is the frame length, so a frame is complete once its byte count matches it; a
        // message shorter than two bytes throws.
        return bleByte.size == bleByte[1].toInt()
    }

    fun isCorrect(message: String): Boolean {
        // The last two hex characters are the received checksum; the rest is summed and uppercased
        // before comparing, so the received checksum must already be uppercase.
        val message_crc_byte = message.substring(message.length - 2)
        val message_crc = message.substring(0, message.length - 2)
        val crc_byte = HexUtil.addHexString(message_crc).toString().uppercase(Locale.getDefault())
        return crc_byte == message_crc_byte
    }

    private fun confirmConnect() {
        INSTANCE.writeData(0, "50", "0201", false)
    }


    fun analyseData(message: String) {
        when {
            message.startsWith("7BB610") -> {
                // Skips the 7B B6 10 prefix and drops the trailing checksum byte before decoding
                // the rest as text.
                val content = message.substring(6, message.length - 2)
                var sn: String = HexUtil.hexStrToStr(content)
                if (sn.length < 17) {
                    val sb = StringBuffer(sn)
                    // Serial numbers shorter than 17 characters get a 0 at index 13; insert needs
                    // at least 13 characters.
                    sb.insert(13, "0")
                    sn = sb.toString()
                }
                // Posted after one second and also stored in DataManager and in preferences under
                // sn.
                LiveEventBus.get<String>("GET_SERIAL_NUMBER_FROM_BLE").postDelay(sn, 1000)
                DataManager.getInstance().serialNumber = sn
                SpUtil.set("sn", sn)
            }
            message.startsWith("7BB611") -> {
                // This variant keeps everything after the prefix, the last byte included.
                val content = message.substring(6, message.length)
                var sn: String = HexUtil.hexStrToStr(content)
                if (sn.length < 17) {
                    val sb = StringBuffer(sn)
                    sb.insert(13, "0")
                    sn = sb.toString()
                }
                LiveEventBus.get<String>("GET_SERIAL_NUMBER_FROM_BLE").postDelay(sn, 1000)
                DataManager.getInstance().serialNumber = sn
                SpUtil.set("sn", sn)
            }
            else -> {
                // All other frames, with their checksum unchecked, go to RECEIVER_DATA subscribers
                // as hex text.
                LiveEventBus.get<String>("RECEIVER_DATA").post(message)
            }
        }
    }


}
