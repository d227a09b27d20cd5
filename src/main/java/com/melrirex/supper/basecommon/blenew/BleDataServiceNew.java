/*
 * A bound Android service that runs in the foreground and holds one BLE GATT connection to one
 * device address. connectTarget opens the connection or reuses the stored one. gattCallback turns
 * connection, discovery and notification events into states, which it sends to the BleManagerNew
 * singleton and to an optional LinkStateListener. It turns incoming characteristic values into hex
 * strings posted on LiveEventBus. writeValue queues hex commands on one writer thread, which waits
 * on a semaphore that onCharacteristicWrite releases, so only one write is in flight at a time.
 * disconnect removes the notification, the writer thread and the GATT handle together.
 */
package com.melrirex.supper.basecommon.blenew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.melrirex.base.network.Constant;
import com.melrirex.base.utils.HexUtil;
import com.melrirex.base.utils.SpUtil;
import com.melrirex.supper.basecommon.R;
import com.melrirex.supper.basecommon.data.DataManager;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class BleDataServiceNew extends Service {
    public static final String TAG = "home_BleDataServiceNew";
    public static final String TAG_WRITE = "WRITE_VALUE-->";
    private static final int ONGOING_NOTIFICATION_ID = 20;
    /**
     * Set by connectTarget and onServicesDiscovered and nulled by disconnect. writeValue reads it
     * once into a local, so its null check and its later use see the same handle.
     */
    private BluetoothGatt mBluetoothGatt;
    private boolean isForeground;
    /**
     * writeValue creates this lazily. disconnect shuts it down and nulls it, so the first write
     * after a disconnect starts a fresh writer thread.
     */
    private ExecutorService executorService;
    private DataParser dataParser;
    private String mBluetoothDeviceAddress;
    private LinkStateListener listener;
    /**
     * Starts with zero permits, so every accepted writeCharacteristic blocks the writer thread
     * until onCharacteristicWrite releases exactly one permit.
     */
    private final Semaphore writeDone = new Semaphore(0);

    public BleDataServiceNew() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder whose only job is to hand back this instance, which
        // BleManagerNew then keeps.
        return new ServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request puts the service in the foreground again; the return value is the
        // superclass default.
        makeForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On API 26 and above the channel must exist before a notification that names it can be
     * posted. isForeground records the result so that onServicesDiscovered can promote the service
     * again after disconnect dropped it.
     */
    public void makeForeground() {
        //create own channel id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("com.melrirex.superapp", "Channel One", NotificationManager.IMPORTANCE_HIGH);
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            chan.setShowBadge(true);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText("app is running.")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("com.melrirex.superapp");
            builder.getNotification().flags |= Notification.FLAG_NO_CLEAR;//API大于26，需要对前台服务进行单独的处理
        }
        startForeground(ONGOING_NOTIFICATION_ID, builder.build());//开启前台服务
        isForeground = true;
    }

    /**
     * A null address only logs. If the address matches the stored one and a handle exists,
     * connect() is retried, and on success the manager is marked CONNECTED at once without waiting
     * for a callback. Otherwise the old handle is closed first, so two GATT clients are never left
     * open. A new connection is then opened with autoConnect true. The address is stored only
     * after connectGatt returns.
     */
    public void connectTarget(String tragetMac) {
        if (tragetMac == null) {
            Log.w(TAG, "----------------- unspecified address----------------.");
            return;
        }

        // 确保使用任何先前的连接设备。
        if (mBluetoothDeviceAddress != null && tragetMac.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                BleManagerNew.instance().setBleState(BleManagerNew.CONNECTED);
                return;
            }
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(tragetMac);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return;
        }
        // 自动连接设置为true；保存连接句柄，断开时关闭
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(this, true, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = tragetMac;
    }

    /**
     * Besides being a public stop, this is also called from onConnectionStateChange when the link
     * drops. shutdownNow interrupts a writer blocked in writeDone.acquire and discards queued
     * commands. mBluetoothDeviceAddress is kept, but with the handle gone the next connectTarget
     * always opens a new connection.
     */
    public void disconnect() {
        NotificationManager mManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);//得到通知
        mManager.cancel(ONGOING_NOTIFICATION_ID);
        stopForeground(true);
        isForeground = false;

        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int oldStatus, int newStatus) {
            Log.e(TAG, "----oldStatus---->" + oldStatus + "----newState---->" + newStatus);
            int state = BleManagerNew.DISCONNECTED;
            // A status of 133 wins over any new state and is reported as CONNECT_FAIL, which in
            // BleManagerNew also clears its stored listener. In that case no disconnect or
            // discovery is done here.
            if (oldStatus == 133) {
                BleManagerNew.instance().setBleState(BleManagerNew.CONNECT_FAIL);
                state = BleManagerNew.CONNECT_FAIL;
            } else {
                // Example: status 0 with STATE_CONNECTED marks the manager CONNECTED and starts
                // discovery, and the listener gets CONNECTED. With STATE_DISCONNECTED the listener
                // gets the initial DISCONNECTED and the service tears itself down.
                if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {
                    BleManagerNew.instance().setBleState(BleManagerNew.DISCONNECTED);
                    disconnect();
                } else if (newStatus == BluetoothProfile.STATE_CONNECTING) {
                    BleManagerNew.instance().setBleState(BleManagerNew.LINKING);
                    state = BleManagerNew.LINKING;
                    gatt.discoverServices();
                } else if (newStatus == BluetoothProfile.STATE_CONNECTED) {
                    BleManagerNew.instance().setBleState(BleManagerNew.CONNECTED);
                    state = BleManagerNew.CONNECTED;
                    gatt.discoverServices();
                } else {
                    // Any other new state leaves the manager's state unchanged but reports NONE to
                    // the listener.
                    state = BleManagerNew.NONE;
                }
            }

            // The MTU request is sent after every state change, whichever branch ran; onMtuChanged
            // only logs the result.
            gatt.requestMtu(48);
            if (listener != null) {
                listener.onLinkStateChange(state);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "DisCover  bluetoothGatt----------------------->" + status);

            int state = BleManagerNew.DISCONNECTED;
            // Index 0 of getZXUUIDS names the service, index 1 the characteristic writeValue
            // writes, and index 2 the characteristic subscribed to below.
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS
                    ? gatt.getService(UUID.fromString(Constant.Companion.getZXUUIDS()[0])) : null;
            // A failed discovery, or one without the target service, is reported as DISCONNECTED.
            if (service == null) {
                BleManagerNew.instance().setBleState(BleManagerNew.DISCONNECTED);
            } else {
                BleManagerNew.instance().setBleState(BleManagerNew.CONNECTED);
                state = BleManagerNew.CONNECTED;

                // After a disconnect, a later successful discovery puts the service back in the
                // foreground.
                if (!isForeground) {
                    makeForeground();
                }
                Log.e(TAG, "DisCover  makeForeground");
                BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(UUID.fromString(Constant.Companion.getZXUUIDS()[2]));

                Log.e(TAG, "DisCover  bluetoothGatt-----------------------proper>" + readCharacteristic.getProperties());
                // Enabling notification only affects the local side. The device starts pushing
                // once ENABLE_NOTIFICATION_VALUE is written to the characteristic's descriptors.
                // The stack runs one operation at a time, so the read waits for onDescriptorWrite.
                boolean success = gatt.setCharacteristicNotification(readCharacteristic, true);
                if (success) {
                    // Every descriptor of the characteristic is written, and each completed write
                    // fires onDescriptorWrite once.
                    for (BluetoothGattDescriptor dp : readCharacteristic.getDescriptors()) {
                        if (dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            gatt.writeDescriptor(dp);
                        }
                    }
                }
                // Storing the handle that passed discovery is what lets writeValue find the
                // service.
                mBluetoothGatt = gatt;
            }
            if (listener != null) {
                listener.onLinkStateChange(state);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "DisCover  onCharacteristicChanged byte2Hex----------------------->");

            // Empty values are ignored. Example: for hex "7BB610414243FF", substring(6, length-2)
            // drops the three prefix bytes and the last byte, leaving "414243" for hexStrToStr. A
            // value of exactly three bytes gives substring(6, 4), which throws and is caught
            // below. Any other value goes to RECEIVER_DATA as the full hex string.
            if (characteristic.getValue().length > 0) {
                try {
                    String receiverStr = HexUtil.getHexString(characteristic.getValue(), 0, characteristic.getValue().length, false);
                    if (receiverStr.startsWith("7BB610")) {
                        String sn = receiverStr.substring(6, receiverStr.length() - 2);
                        sn = HexUtil.hexStrToStr(sn);
                        Log.e("序列号", "：$sn");
                        // The serial number is posted 1000 ms later, but it is stored in
                        // DataManager and under the "sn" preference key right away.
                        LiveEventBus.get("GET_SERIAL_NUMBER_FROM_BLE").postDelay(sn, 1000);
                        DataManager.getInstance().setSerialNumber(sn);
                        SpUtil.Companion.set("sn", sn);
                        Log.e("home", "：$sn");
                    } else {
                        LiveEventBus.get("RECEIVER_DATA").post(receiverStr);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.e(TAG, "----onMtuChanged---->" + mtu + "----status---->" + status);
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "DisCover  readCharacteristic");
            // Reads the characteristic whatever the write status was, once for each descriptor
            // written.
            gatt.readCharacteristic(descriptor.getCharacteristic());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A release happens on every completion, failed or not, so the writer thread always
            // moves on to the next queued command.
            writeDone.release();
        }
    };


    /**
     * Takes a hex string and writes its bytes to the write characteristic on the writer thread,
     * one write at a time, each waiting for onCharacteristicWrite. Nothing is sent while no GATT
     * with the target service is stored.
     */
    public void writeValue(String s) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // Commands run in submission order on the single thread. If there is no handle or it lacks
        // the service, the command is dropped without notice.
        executorService.execute(() -> {
            BluetoothGatt gatt = mBluetoothGatt;
            BluetoothGattService mService = gatt == null ? null : gatt.getService(UUID.fromString(Constant.Companion.getZXUUIDS()[0]));
            if (mService != null) {
                BluetoothGattCharacteristic mWriteCharacteristic = mService.getCharacteristic(UUID.fromString(Constant.Companion.getZXUUIDS()[1]));
                mWriteCharacteristic.setValue(HexUtil.hexToByte(s));
                // The thread waits only when the stack accepted the write. A rejected request gets
                // no onCharacteristicWrite, so waiting then would block forever.
                if (gatt.writeCharacteristic(mWriteCharacteristic)) {
                    try {
                        writeDone.acquire();
                    } catch (InterruptedException e) {
                        // disconnect() discards the pending writes.
                    }
                }
            }
        });

    }

    //Service Binder
    class ServiceBinder extends Binder {

        BleDataServiceNew getBleDataService() {
            return BleDataServiceNew.this;
        }
    }


    public void setDataParser(DataParser dataParser) {
        this.dataParser = dataParser;
    }


    public DataParser getDataParser() {
        return dataParser;
    }

    public interface DataParser {
        void receiveData(String data);

    }

    public LinkStateListener getStateListener() {
        return listener;
    }

    /**
     * Called from both onConnectionStateChange and onServicesDiscovered, so a normal connect
     * usually reports CONNECTED twice.
     */
    public void setStateListener(LinkStateListener listener) {
        this.listener = listener;
    }

    public interface LinkStateListener {
        void onLinkStateChange(int state);

    }

}
