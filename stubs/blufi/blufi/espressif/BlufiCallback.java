/*
 * Receives BlufiClient's events through hook methods that do nothing unless a subclass overrides
 * them.
 */
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;

import java.util.List;

/** Stand-in (Espressif BluFi library): what BlufiClient reports, on the main thread. */
public abstract class BlufiCallback {
    public static final int STATUS_SUCCESS = 0;
    public static final int CODE_GATT_WRITE_TIMEOUT = -4000;
    public static final int CODE_WRITE_DATA_FAILED = -4001;

    public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                               BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
    }

    public void onPostConfigureParams(BlufiClient client, int status) {
    }

    public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
    }

    public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
    }

    public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
    }

    public void onError(BlufiClient client, int errCode) {
    }
}
