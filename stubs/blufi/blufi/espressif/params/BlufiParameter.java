package blufi.espressif.params;

import java.util.UUID;

/** Stand-in (Espressif BluFi library): the BluFi GATT service, its characteristics and the Wi-Fi modes. */
public final class BlufiParameter {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int OP_MODE_NULL = 0x00;
    public static final int OP_MODE_STA = 0x01;

    /** Frame types: the package type in the low 2 bits, the subtype above. */
    public static final int TYPE_CTRL = 0x00;
    public static final int TYPE_DATA = 0x01;
    public static final int CTRL_SUBTYPE_SET_OP_MODE = 0x02;
    public static final int CTRL_SUBTYPE_CONNECT_WIFI = 0x03;
    public static final int DATA_SUBTYPE_STA_WIFI_SSID = 0x02;
    public static final int DATA_SUBTYPE_STA_WIFI_PASSWORD = 0x03;
    public static final int DATA_SUBTYPE_CUSTOM_DATA = 0x13;
    /** Frame control bit: more fragments follow; the data then starts with the 2-byte total length. */
    public static final int FRAME_CTRL_FRAG = 0x10;

    private BlufiParameter() {
    }
}
