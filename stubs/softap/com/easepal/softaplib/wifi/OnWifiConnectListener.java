package com.easepal.softaplib.wifi;

/** Stand-in (SoftAP module library): what WiFiManager reports about a network join. */
public interface OnWifiConnectListener {
    void onWiFiPreConnect(boolean isFinished);

    void onWiFiConnectSuccess(String ssid);

    void onWiFiConnectFailure(String ssid);
}
