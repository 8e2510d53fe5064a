/*
 * Configures a connection whose services are known by first enabling notifications on the notify
 * characteristic and then negotiating the MTU. On success it moves the context to the configured
 * state, and otherwise to the config-failed state. Each GATT step registers a temporary callback,
 * starts the request and waits up to ten seconds on a latch. The mNotificationEnabled flag carries
 * the first step's outcome back to handleConfig, because enableNotification signals failure only
 * by changing state.
 */
package com.rallero.ble.core.master;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.rallero.ble.core.BleLogger;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ServicesDiscoveredState extends State {

    private static final String TAG = "BleMaster";

    /**
     * Standard Bluetooth UUID of the Client Characteristic Configuration descriptor, which turns
     * notifications on at the peer.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set only when both notification steps succeed; handleConfig resets it before each attempt,
     * so an earlier run cannot let requestMtu proceed.
     */
    private boolean mNotificationEnabled;

    @SuppressLint("MissingPermission")
    private void enableNotification() {
        BleLogger.i(TAG, "enableNotification");
        BluetoothGattCharacteristic gattCharacteristic = mStateContext.mBluetoothGatt.getService(mStateContext.SERVICE_UUID)
                .getCharacteristic(mStateContext.CHARACTERISTIC_NOTIFY_UUID);
        // No notify characteristic was found during discovery, so config fails at once.
        if (gattCharacteristic == null) {
            changeState(new ConfigFailedState());
            return;
        }
        BluetoothGattDescriptor bluetoothGattDescriptor = gattCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        // A characteristic without a client configuration descriptor skips the descriptor write and
        // only enables local notification.
        if (bluetoothGattDescriptor != null) {
            CountDownLatch cdl = new CountDownLatch(1);
            final Boolean[] isSuccess = {false};
            BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    isSuccess[0] = status == BluetoothGatt.GATT_SUCCESS;
                    cdl.countDown();
                }
            };
            mStateContext.addGattCallback(gattCallback);
            // Only the client configuration descriptor receives the enable-notification value.
            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean success = mStateContext.mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
            if (success) {
                try {
                    if (!cdl.await(10, TimeUnit.SECONDS)) {
                        BleLogger.w(TAG, "enableNotification timeout");
                    }
                } catch (InterruptedException e) {
                    BleLogger.w(TAG, "enableNotification:" + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
            mStateContext.removeGattCallback(gattCallback);
            // A descriptor write that failed to start, timed out or returned an error status
            // aborts config before local notifications are turned on.
            if (!success || !isSuccess[0]) {
                changeState(new ConfigFailedState());
                return;
            }
        }
        // Local registration is needed as well; otherwise incoming notifications are not delivered
        // to the app.
        if (!mStateContext.mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true)) {
            changeState(new ConfigFailedState());
            return;
        }
        mNotificationEnabled = true;
    }

    @SuppressLint("MissingPermission")
    private void requestMtu() {
        BleLogger.i(TAG, "requestMtu");
        CountDownLatch cdl = new CountDownLatch(1);
        final boolean[] isSuccess = {false};
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                isSuccess[0] = status == BluetoothGatt.GATT_SUCCESS;
                // The reported MTU is stored even when the status is not success, and it replaces
                // the requested value.
                mStateContext.mMtu = mtu;
                cdl.countDown();
            }
        };
        mStateContext.addGattCallback(gattCallback);
        // The requested size is the context's current mMtu; for example, 512 there asks the peer
        // for 512, and the callback then stores whatever value it reports.
        boolean success = mStateContext.mBluetoothGatt.requestMtu(mStateContext.mMtu);
        if (success) {
            try {
                if (!cdl.await(10, TimeUnit.SECONDS)) {
                    BleLogger.w(TAG, "requestMtu timeout");
                }
            } catch (InterruptedException e) {
                BleLogger.w(TAG, "requestMtu:" + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        mStateContext.removeGattCallback(gattCallback);
        if (success && isSuccess[0]) {
            changeState(new ConfigSuccessState());
        } else {
            changeState(new ConfigFailedState());
        }
    }

    @Override
    public void handleConfig() {
        BleLogger.i(TAG, "handleConfig");
        mNotificationEnabled = false;
        enableNotification();
        // MTU negotiation runs only after notifications were enabled; on failure
        // enableNotification has already switched to the failed state.
        if (mNotificationEnabled) {
            requestMtu();
        }
    }

    @Override
    void handleConnect() {
        BleLogger.w(TAG, "ServicesDiscoveredState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        BleLogger.w(TAG, "already discovered");
    }

}
