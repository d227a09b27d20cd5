/*
 * A process-wide singleton that runs BLE scans and owns the binding to BleDataServiceNew. Scans
 * use the legacy LeScanCallback wrapped in an RxJava Observable. Results are filtered by device
 * name, delivered on the main thread to a ScanResultListener, and each scan ends on a 15-second
 * Handler timeout. linkService starts and binds the service; once bound, the service connects to
 * the address given earlier to setTargetAddress and receives the stored link-state listener.
 * bleState is written by the service's callbacks and by the nested BluetoothStateListener receiver
 * when the adapter turns on or off.
 */
package com.melrirex.supper.basecommon.blenew;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.melrirex.supper.basecommon.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BleManagerNew {

    /**
     * volatile makes the double-checked locking in instance() publish a fully built object.
     */
    private static volatile BleManagerNew bleManager;
    public  static final int CONNECT_FAIL = 0;
    public  static final  int  LINKING = 1;
    public  static final   int CONNECTED = 2;
    public static final int DISCONNECTED =-1;
    public static final  int  NONE =-2;
    /**
     * getBleState reports DISCONNECTED whenever the adapter is off, whatever value is stored here.
     */
    private  int bleState = NONE;
    private boolean isScanning;
    /**
     * Set only by the 2-second retry after enabling the adapter. If scanBle cannot start a scan
     * then, it schedules exactly one more attempt 2 seconds later.
     */
    private boolean isOneAgain = false;
    private static int  bluetoothState;
    private List<Device> deviceList = new ArrayList<>();
    private BluetoothLeScanner mBLEScanner;
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallback mScanCallback;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls instance(), so
     * that first call must come from a looper thread such as the main thread.
     */
    private Handler controlHandler = new Handler();
    BluetoothAdapter.LeScanCallback callback;
    private boolean autoScan;
    private ScanResultListener scanResultListener;
    private BleDataServiceNew bleDataService;
    private BleDataServiceNew.LinkStateListener linkSateListener;
    private Disposable disposable;
    private String targetAddress;
    private ScanSettings.Builder builder;


    private BleManagerNew() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BleManagerNew instance() {
        if (bleManager == null) {
            synchronized (BleManagerNew.class) {
                if (bleManager == null) {
                    bleManager = new BleManagerNew();
                }
            }
        }
        return bleManager;
    }


    //---------------bleService---------------------------

    public void setLinkSateListener(BleDataServiceNew.LinkStateListener linkSateListener) {
        this.linkSateListener = linkSateListener;
        if (linkSateListener != null && bleDataService != null) {
            bleDataService.setStateListener(linkSateListener);
        }
    }

    public BleDataServiceNew getBleDataService() {
        return bleDataService;
    }

    /**
     * Starting before binding keeps the service alive after unbind, and its onStartCommand makes
     * it foreground. targetAddress should be set beforehand, since onServiceConnected connects to
     * it.
     */
    public void linkService(Context context) {

        Intent service = new Intent(context, BleDataServiceNew.class);
        context.startService(service);// 先开启服务
        context.bindService(service, serviceConnection, Service.BIND_AUTO_CREATE);// 服务和Activity绑定
    }
    /**
     * Does nothing until binding has completed.
     */
    public void reLinkService(String address) {

        if(bleDataService!=null) {
            bleDataService.connectTarget(address);
        }
    }

    /**
     * unbindService throws when nothing is bound, for example on a second call. The catch lets
     * repeated calls return quietly, but any step after the throw is skipped.
     */
    public void stopService(Context context) {
        try {
            if (bleDataService != null) {
                bleDataService.disconnect();
            }
            BleManagerNew.instance().setBleState(BleManagerNew.DISCONNECTED);
            context.unbindService(serviceConnection);
            bleDataService = null;
        } catch (Exception e) {
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // 服务绑定成功
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds because the binder comes from the service's own onBind in the same
            // process.
            bleDataService = ((BleDataServiceNew.ServiceBinder) binder).getBleDataService();
            bleDataService.connectTarget(targetAddress);

            if (linkSateListener != null) {
                bleDataService.setStateListener(linkSateListener);
            }
        }

        // 服务异常断开连接
        public void onServiceDisconnected(ComponentName className) {
            bleDataService = null;
        }
    };

    public boolean isScanning() {
        return isScanning;
    }

    //---------------bleManager---------------------------

    public  int getBleState() {

        // Example: with the adapter off, this returns DISCONNECTED even if bleState is still
        // CONNECTED.
        return bluetoothAdapter.isEnabled()? bleState:DISCONNECTED;
    }
    public void setBleState(int state) {
        // A failure clears the listener, so a new one has to be set after a failed connection.
        if(state == CONNECT_FAIL){
            linkSateListener = null;
        }
        bleState  =state;
    }

    public  int  getBluetoothState(){
        bluetoothState = BluetoothAdapter.getDefaultAdapter().isEnabled()
                ? BluetoothAdapter.STATE_ON:BluetoothAdapter.STATE_OFF;
        return  bluetoothState;
    }

    /**
     * Turning off stops a running scan, cancels the pending timeout and retries, and calls
     * accidentStop even when no scan was running. Any other state restarts scanning only if
     * autoScan was set by startScanDevice after it enabled the adapter.
     */
    private void setBluetoothState(int bluetoothState) {
        this.bluetoothState =  bluetoothState;
        if(bluetoothState == BluetoothAdapter.STATE_OFF){
          if(isScanning){
              isScanning = false;
              autoScan = false;
              disposable.dispose();
              controlHandler.removeCallbacksAndMessages(null);

           }
          if(scanResultListener!=null){
              scanResultListener.accidentStop();
          }
        }else if(autoScan){
            startScanDevice();
        }
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }


    /**
     * When the adapter is off, scanResultListener must be set, because it is called without a null
     * check. Trace: enable at 0 s and STATE_ON at 0.5 s starts a scan through setBluetoothState.
     * At 2 s the retry finds isScanning true and posts again. At 4 s that retry clears isOneAgain
     * and posts once more, and at 6 s nothing happens.
     */
    public void startScanDevice() {
        if (bluetoothAdapter.isEnabled() && !isScanning) {
            scanBle();
        } else if(!bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
            autoScan = true;
            scanResultListener.onScanReady(R.string.bluetooth_opening);
              //蓝牙未打开或正在打开
            controlHandler.postDelayed(()-> {
                    isOneAgain =true;
                    scanBle();
                }, 2000);
        }else if( isScanning){
              if (scanResultListener != null) {
                  scanResultListener.onPrompt(R.string.not_refresh);
              }
        }
    }

    /**
     * 扫描设备
     * 15秒后停止扫描
     */
    @SuppressLint("CheckResult")
    private void scanBle() {

        if (bluetoothAdapter.isEnabled() && !isScanning) {
            isScanning = true;
            // setCancellable ties dispose() to stopLeScan, so the timeout and stopScanDevice both
            // end the platform scan.
            Observable<Device> scan = Observable.create((ObservableEmitter<Device> emitter) -> {
                callback = createCallBack(emitter);
                bluetoothAdapter.startLeScan(callback);
                emitter.setCancellable(()->bluetoothAdapter.stopLeScan(callback));
            });

            // Only the first device with a given name is passed on in each scan; results move from
            // the scan callback thread to the main thread.
            scan.distinct(Device::getDeviceName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Device>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            //开始扫描的回调
                            disposable = d;
                            // onSubscribe runs on the calling thread before the create lambda
                            // starts the scan, so the list is empty before the first result
                            // arrives.
                            deviceList.clear();
                            if (scanResultListener != null) {
                                scanResultListener.onScanReady(R.string.bluetooth_scanning);
                            }
                        }

                        @Override
                        public void onNext(Device device) {
                            // Devices are collected only while a listener is set, and the whole
                            // accumulated list is passed on each time.
                            if (scanResultListener != null) {
                                deviceList.add(device);
                                scanResultListener.onNewDeviceFind(deviceList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("onError", "e=" + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            //扫描结束的回调

                            if (callback != null) {
                                bluetoothAdapter.stopLeScan(callback);
                            }
                        }
                    });


            if(controlHandler!=null) {
                // After 15 s the scan is disposed and both flags are reset; an empty list also
                // triggers the retry_search prompt.
                controlHandler.postDelayed(()->{
                    if(disposable!=null) {
                        disposable.dispose();//超时后解除订阅
                    }
                    isScanning = false;
                    autoScan = false;
                    if (deviceList.size() == 0) {
                        //未搜到设备，请刷新再试
                        if (scanResultListener != null) {
                            scanResultListener.onPrompt(R.string.retry_search);
                        }
                    }
                }, 15000);
            }
        }else{
            // Runs when a scan is already going or the adapter is off; it acts only when
            // isOneAgain was set by the enable retry.
            controlHandler.postDelayed(()->{
                if(isOneAgain) {
                    isOneAgain = false;
                    scanBle();
                }
            }, 2000);
        }
    }

    // 创建搜索回调,设备上报
    private BluetoothAdapter.LeScanCallback createCallBack(ObservableEmitter<Device> emitter) {
        // Devices without a name are never emitted, so they are neither listed nor counted by the
        // timeout check.
        return (bluetoothDevice, rssi, scanRecord) -> {
            //1:扫描到设备
            if (bluetoothDevice.getName() != null) {
                emitter.onNext(new Device(bluetoothDevice));

            }
        };
    }
    /**
     * Always sets the state to DISCONNECTED, even when no scan is running.
     * removeCallbacksAndMessages also drops a pending enable retry and the timeout.
     */
    public void stopScanDevice(){
            setBleState(BleManagerNew.DISCONNECTED);
        if(bluetoothAdapter.isEnabled() && isScanning) {
            isScanning = false;
            autoScan = false;
            if (disposable != null) {
                disposable.dispose();
            }
            if (callback != null) {
                bluetoothAdapter.stopLeScan(callback);
            }
            controlHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setScanResultListener(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    /**
     * Overwrites the flag directly, which bypasses the checks in startScanDevice and scanBle.
     */
    public void setisScanning(boolean isScanning) {
        this.isScanning = isScanning;
    }

    /**
     * Reacts only to ACTION_STATE_CHANGED and only to its final on and off states; transitional
     * states fall through the switch. Both handled states reset bleState to DISCONNECTED.
     */
    public static class BluetoothStateListener extends BroadcastReceiver{

        @SuppressLint("SwitchIntDef")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        BleManagerNew.instance().setBluetoothState(BluetoothAdapter.STATE_OFF);
                        BleManagerNew.instance().setBleState(BleManagerNew.DISCONNECTED);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        BleManagerNew.instance().setBluetoothState(BluetoothAdapter.STATE_ON);
                        BleManagerNew.instance().setBleState(BleManagerNew.DISCONNECTED);

                        break;
                }
            }
        }
    }


    /**
     * onScanReady and onPrompt receive string resource ids, and onNewDeviceFind always receives
     * the same shared list instance.
     */
    public  interface  ScanResultListener{
        void onScanReady(int code);
        void onNewDeviceFind(List<Device> deviceList);
        void accidentStop();
        void onPrompt(int textId);
    }
}
