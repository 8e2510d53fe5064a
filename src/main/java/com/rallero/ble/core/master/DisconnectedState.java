/*
 * Handles the idle stage by opening a GATT connection to the device whose address the context
 * holds. It then installs a connected state or a fresh disconnected state, depending on the
 * reported connection state. The connect waits up to ten seconds for a state-change callback,
 * while disconnect, config and discovery requests only log a warning.
 */
package com.rallero.ble.core.master;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import com.rallero.ble.core.BleLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class DisconnectedState extends State {

    private static final String TAG = "BleMaster";

    @SuppressLint("MissingPermission")
    @Override
    public void handleConnect() {
        BleLogger.i(TAG, "handleConnect");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mStateContext.mMac);
        CountDownLatch cdl = new CountDownLatch(1);
        final boolean[] isSuccess = {false};
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Any connection-state change releases the latch, but only STATE_CONNECTED counts
                // as success, so an error that ends disconnected is a failure.
                isSuccess[0] = newState == BluetoothProfile.STATE_CONNECTED;
                cdl.countDown();
            }
        };
        mStateContext.addGattCallback(gattCallback);
        // The connection is bound to the context's shared callback, with the local handler
        // registered on the context just before; false asks for a direct connection rather than
        // waiting for the device to appear.
        mStateContext.mBluetoothGatt = device.connectGatt(mStateContext.mContext, false, mStateContext.mGattCallback);
        try {
            if (!cdl.await(10, TimeUnit.SECONDS)) {
                mStateContext.mBluetoothGatt.disconnect();
                mStateContext.mBluetoothGatt.close();
                BleLogger.w(TAG, "handleConnect timeout");
            }
        } catch (InterruptedException e) {
            BleLogger.w(TAG, "handleConnect:" + e.getMessage());
            Thread.currentThread().interrupt();
        }
        mStateContext.removeGattCallback(gattCallback);
        // On failure the GATT is closed and a new DisconnectedState is installed, so a later
        // connect starts from scratch.
        if (isSuccess[0]) {
            changeState(new ConnectedState());
        } else {
            if (mStateContext.mBluetoothGatt != null) {
                mStateContext.mBluetoothGatt.close();
            }
            changeState(new DisconnectedState());
        }
    }

    @Override
    void handleDisconnect() {
        BleLogger.w(TAG, "already disconnected");
    }

    @Override
    void handleConfig() {
        BleLogger.w(TAG, "DisconnectedState can not handleConfig");
    }

    @Override
    void handleDiscoverServices() {
        BleLogger.w(TAG, "DisconnectedState can not handleDiscoverServices");
    }

}
