/*
 * Imitates FastBle over the platform Bluetooth API. scan() collects results through a
 * ScanCallback. connect() wraps each link in a Connection, which joins the connections map once
 * services are found. write() queues split packets that writeNext() sends one per write callback.
 * GATT callbacks are moved to the main thread before any state changes.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the FastBle library (com.clj.fastble), which no registry serves: scan, connect,
 * write and notify over android.bluetooth, with every callback on the main thread. Only the
 * members the app calls are here.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    private static final long SCAN_TIME = 10000;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Application context;
    private boolean log;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final Map<String, BleDevice> scanned = new LinkedHashMap<>();
    private final Runnable stopScan = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * Ignores both arguments; FastBle uses them to retry a failed connection that many times at
     * that interval.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /**
     * Ignores the timeout; in FastBle it limits how long a write or notify waits for its result.
     */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Reports each named or unnamed device once, and the list after ten seconds or cancelScan. */
    public void scan(final BleScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        scanned.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(() -> {
                    String mac = result.getDevice().getAddress();
                    if (bleScanCallback != callback || scanned.containsKey(mac)) return;
                    BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
                    scanned.put(mac, device);
                    callback.onScanning(device);
                });
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        handler.postDelayed(stopScan, SCAN_TIME);
    }

    public void cancelScan() {
        handler.removeCallbacks(stopScan);
        if (scanCallback == null) return;
        BluetoothLeScanner scanner = adapter() == null ? null : adapter().getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        scanCallback = null;
        BleScanCallback callback = bleScanCallback;
        bleScanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanned.values()));
    }

    /** Connects, finds the services and reports success; a failure or the time limit reports a fail. */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // Does not check that Bluetooth is on; when it is off, FastBle reports onConnectFail
        // instead.
        final BluetoothDevice device = adapter().getRemoteDevice(mac);
        final Connection connection = new Connection(new BleDevice(device, 0), callback);
        callback.onStartConnect();
        connection.gatt = device.connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(connection.timeout, connectOverTime);
        return connection.gatt;
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close(true, 0);
        }
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) devices.add(connection.device);
        return devices;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && connections.containsKey(device.getMac());
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        BluetoothGattCharacteristic c = connection == null ? null : connection.characteristic(service, characteristic);
        if (c == null || !connection.gatt.setCharacteristicNotification(c, true)) {
            callback.onNotifyFailure(new BleException("this characteristic not support notify!"));
            return;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            connection.gatt.writeDescriptor(descriptor);
        }
        connection.notifyCallbacks.put(c.getUuid(), callback);
        // Reports success as soon as the descriptor write is started; FastBle waits for the
        // descriptor write to complete.
        callback.onNotifySuccess();
    }

    public boolean stopNotify(BleDevice device, String service, String characteristic) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        BluetoothGattCharacteristic c = connection == null ? null : connection.characteristic(service, characteristic);
        if (c == null) return false;
        connection.notifyCallbacks.remove(c.getUuid());
        return connection.gatt.setCharacteristicNotification(c, false);
    }

    /** Writes the data in packets of the split size, one after another, reporting each packet. */
    public void write(final BleDevice device, final String service, final String characteristic,
                      final byte[] data, final BleWriteCallback callback) {
        handler.post(() -> {
            Connection connection = device == null ? null : connections.get(device.getMac());
            BluetoothGattCharacteristic c = connection == null ? null : connection.characteristic(service, characteristic);
            if (c == null) {
                callback.onWriteFailure(new BleException("this characteristic not support write!"));
                return;
            }
            int total = (data.length + splitWriteNum - 1) / splitWriteNum;
            for (int i = 0; i < total; i++) {
                byte[] packet = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
                connection.writes.add(new Object[]{c, packet, callback, i + 1, total});
            }
            connection.writeNext();
        });
    }

    private void log(String message) {
        if (log) Log.d(TAG, message);
    }

    /** One device's link: its GATT, the notify listeners and the packets waiting to be written. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final List<Object[]> writes = new ArrayList<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        boolean writing;
        final Runnable timeout = () -> fail("Timeout Exception Occurred!");

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic characteristic(String service, String characteristic) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        void fail(String description) {
            if (closed || connected) return;
            closed = true;
            handler.removeCallbacks(timeout);
            gatt.disconnect();
            gatt.close();
            callback.onConnectFail(device, new BleException(description));
        }

        void close(boolean active, int status) {
            if (closed) return;
            closed = true;
            handler.removeCallbacks(timeout);
            connections.remove(device.getMac());
            gatt.disconnect();
            gatt.close();
            if (connected) callback.onDisConnected(active, device, gatt, status);
        }

        void writeNext() {
            if (writing || writes.isEmpty() || closed) return;
            Object[] write = writes.get(0);
            BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) write[0];
            c.setValue((byte[]) write[1]);
            writing = true;
            if (!gatt.writeCharacteristic(c)) {
                writes.remove(0);
                writing = false;
                ((BleWriteCallback) write[2]).onWriteFailure(new BleException("gatt writeCharacteristic fail"));
                writeNext();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (closed) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    log("connected " + device.getMac());
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) close(false, status);
                    else fail("Gatt Exception Occurred! status " + status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (closed || connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail("discover services fail, status " + status);
                    return;
                }
                connected = true;
                handler.removeCallbacks(timeout);
                connections.put(device.getMac(), this);
                callback.onConnectSuccess(device, gatt, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                if (writes.isEmpty()) return;
                Object[] write = writes.remove(0);
                writing = false;
                BleWriteCallback writeCallback = (BleWriteCallback) write[2];
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeCallback.onWriteSuccess((Integer) write[3], (Integer) write[4], (byte[]) write[1]);
                } else {
                    writeCallback.onWriteFailure(new BleException("write fail, status " + status));
                }
                writeNext();
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(c.getUuid());
                if (notifyCallback != null) notifyCallback.onCharacteristicChanged(value);
            });
        }
    }
}
