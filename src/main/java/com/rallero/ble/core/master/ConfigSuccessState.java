/*
 * Serves a configured connection by sending heartbeats, reading from the read characteristic and
 * writing to the write characteristic; connect, discovery and config requests are only logged.
 * Read and write each register a one-shot GATT callback with the shared context, start the
 * operation, block the calling thread up to ten seconds on a latch until the callback reports its
 * status, and then remove the callback. The service and characteristic UUIDs they use come from
 * the context, which service discovery filled in earlier.
 */
package com.rallero.ble.core.master;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.rallero.ble.core.BleLogger;
import com.rallero.ble.core.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ConfigSuccessState extends State {

    private static final String TAG = "BleMaster";

    @Override
    @SuppressLint("MissingPermission")
    boolean handleHeartbeat() {
        BleLogger.i(TAG, "handleHeartbeat");
        // A provider set on the context takes over the heartbeat entirely; otherwise a single zero
        // byte is written without response, so the result only says whether the write was started,
        // not whether the peer received it.
        if (mStateContext.mHeartbeatProvider != null) {
            return mStateContext.mHeartbeatProvider.performHeartbeat(mStateContext);
        } else {
            BluetoothGattCharacteristic gattCharacteristic = mStateContext.mBluetoothGatt.getService(mStateContext.SERVICE_UUID)
                    .getCharacteristic(mStateContext.CHARACTERISTIC_WRITE_UUID);
            gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gattCharacteristic.setValue(new byte[]{0});
            return mStateContext.mBluetoothGatt.writeCharacteristic(gattCharacteristic);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    byte[] handleReadData() {
        BleLogger.i(TAG, "handleReadData");
        // The latch lets the calling thread wait for the asynchronous read callback, and the
        // one-element arrays let the anonymous callback hand its results back.
        CountDownLatch cdl = new CountDownLatch(1);
        final Boolean[] isSuccess = {false};
        final byte[][] value = {new byte[0]};
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                isSuccess[0] = status == BluetoothGatt.GATT_SUCCESS;
                if (isSuccess[0])
                    value[0] = characteristic.getValue();
                cdl.countDown();
            }
        };
        mStateContext.addGattCallback(gattCallback);
        BluetoothGattCharacteristic gattCharacteristic = mStateContext.mBluetoothGatt.getService(mStateContext.SERVICE_UUID)
                .getCharacteristic(mStateContext.CHARACTERISTIC_READ_UUID);
        boolean success = mStateContext.mBluetoothGatt.readCharacteristic(gattCharacteristic);
        // The wait is skipped when the read could not be started, since no callback would arrive;
        // on a timeout isSuccess stays false, so null is returned.
        if (success) {
            try {
                if (!cdl.await(10, TimeUnit.SECONDS)) {
                    BleLogger.w(TAG, "handleReadData timeout");
                }
            } catch (InterruptedException e) {
                BleLogger.w(TAG, "handleReadData:" + e.getMessage());
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
        // Removed on every path, including a timeout and a read that failed to start, before the
        // result is chosen.
        mStateContext.removeGattCallback(gattCallback);
        // Null means failure: the read did not start, timed out, or reported a status other than
        // GATT_SUCCESS.
        return success && isSuccess[0] ? value[0] : null;
    }

    @Override
    @SuppressLint("MissingPermission")
    boolean handleWriteData(byte[] data) {
        BleLogger.i(TAG, "handleWriteData:" + Utils.hexByteToHexString(data));
        CountDownLatch cdl = new CountDownLatch(1);
        final Boolean[] isSuccess = {false};
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                isSuccess[0] = status == BluetoothGatt.GATT_SUCCESS;
                cdl.countDown();
            }
        };
        mStateContext.addGattCallback(gattCallback);
        BluetoothGattCharacteristic gattCharacteristic = mStateContext.mBluetoothGatt.getService(mStateContext.SERVICE_UUID)
                .getCharacteristic(mStateContext.CHARACTERISTIC_WRITE_UUID);
        // Unlike the heartbeat, data writes use the default type, which asks for a response, so
        // onCharacteristicWrite carries the peer's status.
        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gattCharacteristic.setValue(data);
        boolean success = mStateContext.mBluetoothGatt.writeCharacteristic(gattCharacteristic);
        if (success) {
            try {
                if (!cdl.await(10, TimeUnit.SECONDS)) {
                    BleLogger.w(TAG, "handleWriteData timeout");
                }
            } catch (InterruptedException e) {
                BleLogger.w(TAG, "handleWriteData:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(gattCallback);
        // True only when the write started and the callback reported GATT_SUCCESS within ten
        // seconds.
        return success && isSuccess[0];
    }

    @Override
    void handleConnect() {
        BleLogger.w(TAG, "ConfigSuccessState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        BleLogger.w(TAG, "ConfigSuccessState can not handleDiscoverServices");
    }

    @Override
    void handleConfig() {
        BleLogger.w(TAG, "already config");
    }

}
