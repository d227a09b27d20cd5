package com.easepal.softaplib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the Wi-Fi manager of the SoftAP module library (com.easepal.softaplib), which no
 * registry serves: scans and network joins over android.net.wifi, the network state from
 * android.net. Scan results and joins are reported from the system's broadcasts.
 */
@SuppressWarnings("deprecation")
public class WiFiManager {
    private static WiFiManager instance;
    private Context context;
    private OnWifiScanResultsListener scanResultsListener;
    private OnWifiConnectListener connectListener;
    private BroadcastReceiver receiver;
    private Context receiverContext;

    public static synchronized WiFiManager getInstance(Context context) {
        if (instance == null) instance = new WiFiManager();
        instance.context = context.getApplicationContext();
        return instance;
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** Whether the phone is connected to any network. */
    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setOnWifiScanResultsListener(OnWifiScanResultsListener listener) {
        scanResultsListener = listener;
    }

    public void setOnWifiConnectListener(OnWifiConnectListener listener) {
        connectListener = listener;
    }

    /** Listens for scan results and for joins; a second call replaces the first receiver. */
    public void registerBroadcastReceivers(Context context) {
        onDestroy(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    if (scanResultsListener != null) scanResultsListener.onScanResults(wifi().getScanResults());
                } else {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null && info.isConnected() && connectListener != null) {
                        connectListener.onWiFiConnectSuccess(getConnectionInfo().getSSID());
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiverContext = context.getApplicationContext();
        receiverContext.registerReceiver(receiver, filter);
    }

    /** Stops listening. */
    public void onDestroy(Context context) {
        if (receiver == null) return;
        try {
            receiverContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already gone with its context
        }
        receiver = null;
    }

    public boolean isWifiEnabled() {
        return wifi().isWifiEnabled();
    }

    public void startScan() {
        wifi().startScan();
    }

    public WifiInfo getConnectionInfo() {
        return wifi().getConnectionInfo();
    }

    /** Joins a network without a password. */
    public void connectOpenNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        join(config);
    }

    /** Joins the scanned network with the password (none when empty). */
    public void connectAp(ScanResult scanResult, String password) {
        if (scanResult == null) return;
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        join(config);
    }

    private void join(WifiConfiguration config) {
        int id = wifi().addNetwork(config);
        boolean started = id != -1 && wifi().enableNetwork(id, true);
        if (connectListener == null) return;
        connectListener.onWiFiPreConnect(started);
        if (!started) connectListener.onWiFiConnectFailure(config.SSID);
    }
}
