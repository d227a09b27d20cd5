package com.easepal.softaplib.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Wi-Fi manager of the SoftAP module library (com.easepal.softaplib), which no
 * registry serves: the network state comes from android.net.
 */
public class WiFiManager {
    private static WiFiManager instance;
    private Context context;

    public static synchronized WiFiManager getInstance(Context context) {
        if (instance == null) instance = new WiFiManager();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Whether the phone is connected to any network. */
    @SuppressWarnings("deprecation")
    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
