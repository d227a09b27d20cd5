package com.easepal.softaplib;

/** Stand-in (SoftAP module library): what BioClient reports, on its socket thread. */
public interface IConnectListener {
    void onConnectionSuccess();

    void onConnectionFailed();

    void onMessage(byte[] data);
}
