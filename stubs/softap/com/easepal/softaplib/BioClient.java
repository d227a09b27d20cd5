package com.easepal.softaplib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the SoftAP module library's socket client (com.easepal.softaplib), which no registry
 * serves: a TCP client whose callbacks come on its own thread. The setting softap.host ("host" or
 * "host:port") replaces the module's address, so runs can point it at this machine.
 */
public class BioClient {
    private final IConnectListener listener;
    private String host;
    private int port;
    private volatile Socket socket;

    public BioClient(IConnectListener listener) {
        this.listener = listener;
    }

    public void setConnectAddress(String host, int port) {
        String setting = System.getProperty("softap.host");
        if (setting != null && !setting.isEmpty()) {
            String[] parts = setting.split(":");
            host = parts[0];
            if (parts.length > 1) port = Integer.parseInt(parts[1]);
        }
        this.host = host;
        this.port = port;
    }

    /** Connects and then reads: each chunk that arrives is one message. */
    public void connect() {
        new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), 5000);
            } catch (IOException e) {
                listener.onConnectionFailed();
                return;
            }
            socket = s;
            listener.onConnectionSuccess();
            byte[] buffer = new byte[1024];
            try {
                InputStream in = s.getInputStream();
                int n;
                while ((n = in.read(buffer)) > 0) listener.onMessage(Arrays.copyOf(buffer, n));
            } catch (IOException ignored) {
                // closed by disconnect
            }
        }, "BioClient").start();
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        Socket s = socket;
        socket = null;
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    public void sendMsg(String msg) {
        Socket s = socket;
        if (s == null) return;
        new Thread(() -> {
            try {
                s.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (IOException e) {
                listener.onConnectionFailed();
            }
        }, "BioClient-send").start();
    }
}
