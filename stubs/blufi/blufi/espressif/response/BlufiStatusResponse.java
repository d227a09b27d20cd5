package blufi.espressif.response;

/** Stand-in (Espressif BluFi library): a device's Wi-Fi status report. */
public class BlufiStatusResponse {
    private final String info;

    public BlufiStatusResponse(String info) {
        this.info = info;
    }

    public String generateValidInfo() {
        return info;
    }
}
