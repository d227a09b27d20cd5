package blufi.espressif.response;

/** Stand-in (Espressif BluFi library): one network a device's Wi-Fi scan found. */
public class BlufiScanResult {
}
