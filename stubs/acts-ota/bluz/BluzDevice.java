package bluz;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import connector.ServiceConnector;

import java.util.HashMap;

/**
 * Stand-in for the ACTS OTA SDK's device (main scope): the byte link to a device's OTA service
 * that ota.OtaManager writes to and reads from. Its BLE kind, made by BluzDeviceFactory, is
 * app.ble2.BleDevice, which works on a GATT connection it is handed (connect) and is given that
 * connection's notifications and write results (handleNotify, handleWrite).
 */
public interface BluzDevice {

    interface ServiceConnectListener extends ServiceConnector.ServiceConnectListener {
    }

    void setDebug(boolean debug);

    void connect(HashMap<String, Object> params, BluetoothGatt gatt, ServiceConnectListener listener);

    /** The link the OTA manager talks through. */
    BluzDevice connection();

    void write(byte[] data);

    int read(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException;

    void release();

    void handleNotify(BluetoothGattCharacteristic characteristic);

    void handleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
