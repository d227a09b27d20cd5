/*
 * Imitates the Espressif BluFi client over the platform GATT API. configure() queues the op-mode
 * frame and, in station mode, the SSID, password and connect frames. queue() cuts each frame into
 * packets, and writeNext() sends them one at a time: each successful write callback drops the sent
 * packet and releases the next, and an empty queue triggers onPostConfigureParams. Notified
 * packets are copied at once and then joined on the main thread by receive().
 */
package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;

/**
 * Stand-in for Espressif's BluFi client (EspBlufiForAndroid, served only by JitPack): the BluFi
 * frames over android.bluetooth GATT, without security negotiation (frames go unencrypted and
 * without checksum). It finds the BluFi service, turns on notification, sends the Wi-Fi settings
 * frame by frame (fragmented to the package length), and reports the device's custom data. GATT
 * events are handed on to the app's gatt callback; BluFi events come on the main thread.
 */
@SuppressWarnings({"MissingPermission", "deprecation"})
public class BlufiClient {
    private final Context context;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback userGattCallback;
    private BlufiCallback blufiCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private int packageLengthLimit = -1;
    private int mtuLimit = 20;
    private long gattWriteTimeout;
    private int sequence;
    private final List<byte[]> writes = new ArrayList<>();
    private boolean writing;
    private Runnable afterWrites;
    private final Runnable writeTimeout = () -> fail(BlufiCallback.CODE_GATT_WRITE_TIMEOUT);
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public BlufiClient(Context context, BluetoothDevice device) {
        this.context = context.getApplicationContext();
        this.device = device;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        userGattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        blufiCallback = callback;
    }

    /** The largest GATT write; when unset, the MTU less the ATT header decides. */
    public void setPostPackageLengthLimit(int limit) {
        packageLengthLimit = limit;
    }

    public void setGattWriteTimeout(long timeout) {
        gattWriteTimeout = timeout;
    }

    public void connect() {
        gatt = device.connectGatt(context, false, new GattCallback(), BluetoothDevice.TRANSPORT_LE);
    }

    /** Sends the op mode, the station SSID and password, and asks the device to join. */
    public void configure(BlufiConfigureParams params) {
        handler.post(() -> {
            queue(BlufiParameter.TYPE_CTRL, BlufiParameter.CTRL_SUBTYPE_SET_OP_MODE, new byte[]{(byte) params.getOpMode()});
            // Only station mode sends Wi-Fi settings here; the library also sends the SoftAP
            // settings when the op mode includes SoftAP.
            if (params.getOpMode() == BlufiParameter.OP_MODE_STA) {
                byte[] ssid = params.getStaSSIDBytes() == null ? new byte[0] : params.getStaSSIDBytes();
                String password = params.getStaPassword() == null ? "" : params.getStaPassword();
                queue(BlufiParameter.TYPE_DATA, BlufiParameter.DATA_SUBTYPE_STA_WIFI_SSID, ssid);
                queue(BlufiParameter.TYPE_DATA, BlufiParameter.DATA_SUBTYPE_STA_WIFI_PASSWORD, password.getBytes(StandardCharsets.UTF_8));
                queue(BlufiParameter.TYPE_CTRL, BlufiParameter.CTRL_SUBTYPE_CONNECT_WIFI, new byte[0]);
            }
            afterWrites = () -> {
                if (blufiCallback != null) blufiCallback.onPostConfigureParams(this, BlufiCallback.STATUS_SUCCESS);
            };
            writeNext();
        });
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        writes.clear();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Splits one frame's data into packets of the package length: [type, ctrl, seq, len, data]. */
    private void queue(int pkgType, int subtype, byte[] data) {
        int type = (subtype << 2) | pkgType;
        int limit = (packageLengthLimit > 0 ? packageLengthLimit : mtuLimit) - 4;
        int offset = 0;
        do {
            int left = data.length - offset;
            boolean fragment = left > limit;
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            int chunk = fragment ? limit - 2 : left;
            packet.write(type);
            packet.write(fragment ? BlufiParameter.FRAME_CTRL_FRAG : 0);
            packet.write(sequence++ & 0xFF);
            packet.write(fragment ? chunk + 2 : chunk);
            if (fragment) {
                packet.write(left & 0xFF);
                packet.write((left >> 8) & 0xFF);
            }
            packet.write(data, offset, chunk);
            writes.add(packet.toByteArray());
            offset += chunk;
        } while (offset < data.length);
    }

    private void writeNext() {
        if (writing || gatt == null || writeChar == null) return;
        if (writes.isEmpty()) {
            Runnable done = afterWrites;
            afterWrites = null;
            if (done != null) done.run();
            return;
        }
        writing = true;
        writeChar.setValue(writes.get(0));
        if (gattWriteTimeout > 0) handler.postDelayed(writeTimeout, gattWriteTimeout);
        if (!gatt.writeCharacteristic(writeChar)) fail(BlufiCallback.CODE_WRITE_DATA_FAILED);
    }

    private void fail(int code) {
        handler.removeCallbacks(writeTimeout);
        writes.clear();
        writing = false;
        afterWrites = null;
        if (blufiCallback != null) blufiCallback.onError(this, code);
    }

    /** Reassembles the device's frames; custom data goes to onReceiveCustomData. */
    private void receive(byte[] packet) {
        if (packet.length < 4) return;
        int type = packet[0] & 0xFF;
        boolean fragment = (packet[1] & BlufiParameter.FRAME_CTRL_FRAG) != 0;
        int length = packet[3] & 0xFF;
        int start = fragment ? 6 : 4;
        incoming.write(packet, start, Math.min(length - (start - 4), packet.length - start));
        if (fragment) return;
        byte[] data = incoming.toByteArray();
        incoming.reset();
        // Only custom-data frames reach the callback; the library also decodes device status,
        // version and Wi-Fi scan frames and reports each through its own callback.
        if ((type & 0x03) == BlufiParameter.TYPE_DATA && (type >> 2) == BlufiParameter.DATA_SUBTYPE_CUSTOM_DATA
                && blufiCallback != null) {
            blufiCallback.onReceiveCustomData(this, BlufiCallback.STATUS_SUCCESS, data);
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (userGattCallback != null) userGattCallback.onConnectionStateChange(g, status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (userGattCallback != null) userGattCallback.onServicesDiscovered(g, status);
            BluetoothGattService service = g.getService(BlufiParameter.UUID_SERVICE);
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(BlufiParameter.UUID_WRITE_CHARACTERISTIC);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC);
            writeChar = write;
            if (notify != null) {
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(descriptor);
                }
            }
            handler.post(() -> {
                if (blufiCallback != null) blufiCallback.onGattPrepared(BlufiClient.this, g, service, write, notify);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) mtuLimit = mtu - 3;
            if (userGattCallback != null) userGattCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (userGattCallback != null) userGattCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (userGattCallback != null) userGattCallback.onCharacteristicWrite(g, c, status);
            handler.post(() -> {
                if (!writing) return;
                handler.removeCallbacks(writeTimeout);
                writing = false;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(BlufiCallback.CODE_WRITE_DATA_FAILED);
                    return;
                }
                if (!writes.isEmpty()) writes.remove(0);
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue() == null ? new byte[0] : Arrays.copyOf(c.getValue(), c.getValue().length);
            if (userGattCallback != null) userGattCallback.onCharacteristicChanged(g, c);
            handler.post(() -> receive(value));
        }
    }
}
