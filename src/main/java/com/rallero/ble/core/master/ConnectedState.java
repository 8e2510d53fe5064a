/*
 * Handles the connected but undiscovered stage by running GATT service discovery, choosing the
 * service to use and recording which of its characteristics serve read, write, notify and
 * indicate. It then moves the context to a discovered or a discovery-failed state. Discovery
 * registers a temporary callback, starts the scan and waits up to ten seconds for the result,
 * while connect and config requests are only logged.
 */
package com.rallero.ble.core.master;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.rallero.ble.core.BleLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ConnectedState extends State {

    private static final String TAG = "BleMaster";

    /**
     * Static entry point so the anonymous callback can run the private UUID scan on this state
     * instance.
     */
    static void findUuidsFor(ConnectedState connectedState) {
        connectedState.findUUIDs();
    }

    /**
     * Scans only the service matching SERVICE_UUID and assigns UUIDs from the property bits; when
     * several characteristics share a property, the last one listed wins, and a characteristic
     * with both write kinds sets the write UUID twice to the same value.
     */
    private void findUUIDs() {
        for (BluetoothGattService service : mStateContext.mBluetoothGatt.getServices()) {
            if (service.getUuid().equals(mStateContext.SERVICE_UUID)) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int prop = c.getProperties();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
                        mStateContext.CHARACTERISTIC_READ_UUID = c.getUuid();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
                        mStateContext.CHARACTERISTIC_WRITE_UUID = c.getUuid();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)
                        mStateContext.CHARACTERISTIC_WRITE_UUID = c.getUuid();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                        mStateContext.CHARACTERISTIC_NOTIFY_UUID = c.getUuid();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)
                        mStateContext.CHARACTERISTIC_INDICATE_UUID = c.getUuid();
                }
            }
        }
    }

    @Override
    void handleConfig() {
        BleLogger.w(TAG, "ConnectedState can not handleConfig");
    }

    @Override
    void handleConnect() {
        BleLogger.w(TAG, "already connected");
    }

    @SuppressLint("MissingPermission")
    @Override
    public void handleDiscoverServices() {
        BleLogger.i(TAG, "handleDiscoverServices");
        CountDownLatch cdl = new CountDownLatch(1);
        final boolean[] isSuccess = {false};
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // With no service UUID set beforehand, the first discovered service is chosen.
                    if (mStateContext.SERVICE_UUID == null) {
                        mStateContext.SERVICE_UUID = mStateContext.mBluetoothGatt.getServices().get(0).getUuid();
                    }
                    // Discovery counts as successful only if the chosen service is present; a
                    // preset UUID may name a service the device does not offer.
                    if (mStateContext.mBluetoothGatt.getService(mStateContext.SERVICE_UUID) == null) {
                        isSuccess[0] = false;
                    } else {
                        findUuidsFor(ConnectedState.this);
                        isSuccess[0] = true;
                    }
                } else {
                    isSuccess[0] = false;
                }
                cdl.countDown();
            }
        };
        mStateContext.addGattCallback(gattCallback);
        boolean success = mStateContext.mBluetoothGatt.discoverServices();
        // Waiting only when discovery started avoids blocking ten seconds for a callback that will
        // never come.
        if (success) {
            try {
                if (!cdl.await(10, TimeUnit.SECONDS)) {
                    BleLogger.w(TAG, "handleDiscoverServices timeout");
                }
            } catch (InterruptedException e) {
                BleLogger.w(TAG, "handleDiscoverServices:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(gattCallback);
        // A timeout, a start failure and a bad status all lead to the failed state, and no retry
        // happens here.
        if (success && isSuccess[0]) {
            changeState(new ServicesDiscoveredState());
        } else {
            changeState(new ServicesDiscoverFailedState());
        }
    }

}
