package stubserver

/** A region with the regions under it; codes follow the national division codes. */
class Region(val name: String, val code: String, val children: List<Region> = emptyList())

class DeviceCategory(val id: Int, val name: String)

/** A product type: how it joins the network (netMethod) and where its control page lives (h5Path). */
class DeviceType(
    val id: Int, val categoryId: Int, val typeCode: String, val typeName: String, val netMethod: String,
    val wifiRules: String?, val netTips: String?, val h5Path: String
)

/** The data the server ships with. */
object Catalogue {
    val regions = listOf(
        Region("广东省", "440000", listOf(
            Region("深圳市", "440300", listOf(Region("南山区", "440305"), Region("福田区", "440304"))),
            Region("广州市", "440100", listOf(Region("海珠区", "440105"), Region("天河区", "440106")))
        )),
        Region("北京市", "110000", listOf(
            Region("北京市", "110100", listOf(Region("东城区", "110101"), Region("朝阳区", "110105"), Region("海淀区", "110108")))
        ))
    )

    val categories = listOf(DeviceCategory(1, "按摩椅"), DeviceCategory(2, "按摩器"))

    /** One type for each way of joining: Wi-Fi (SoftAP), BluFi, Bluetooth and QR code. */
    val deviceTypes = listOf(
        DeviceType(1, 1, "MC-W1", "按摩椅 W1", "wifi", "MC-W1-AP", "长按WiFi键3秒，指示灯快闪后继续", "/h5/device.html"),
        DeviceType(2, 1, "MC-E1", "按摩椅 E1", "espbluetooth", null, "长按蓝牙键3秒，指示灯快闪后继续", "/h5/device.html"),
        DeviceType(3, 1, "MC-B1", "按摩椅 B1", "bluetooth", null, null, "/h5/device.html"),
        DeviceType(4, 2, "MP-Q1", "按摩枕 Q1", "qrcode", null, null, "/h5/device.html")
    )

    fun deviceType(typeCode: String?): DeviceType? = deviceTypes.firstOrNull { it.typeCode == typeCode }

    /** The devices the factory registered; the Wi-Fi ones with their module's MAC. */
    fun factoryDevices() = listOf(
        FactoryDevice("W1000000000000001", "MC-W1", "a4cf12000001", true),
        FactoryDevice("W1000000000000002", "MC-W1", "a4cf12000002", false),
        FactoryDevice("E1000000000000001", "MC-E1", "A4:CF:12:00:00:11", true),
        FactoryDevice("B1000000000000001", "MC-B1", null, true),
        FactoryDevice("B1000000000000002", "MC-B1", null, true),
        FactoryDevice("Q1000000000000001", "MP-Q1", null, true),
        FactoryDevice("Q1000000000000002", "MP-Q1", null, false)
    )

    /** The newest app version the server offers. */
    const val NEWEST_VERSION_CODE = 1003420000
    const val NEWEST_VERSION_NAME = "1.2.4"
}
