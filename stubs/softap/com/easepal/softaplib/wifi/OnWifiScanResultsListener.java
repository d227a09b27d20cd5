package com.easepal.softaplib.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/** Stand-in (SoftAP module library): the networks a Wi-Fi scan found. */
public interface OnWifiScanResultsListener {
    void onScanResults(List<ScanResult> scanResults);
}
