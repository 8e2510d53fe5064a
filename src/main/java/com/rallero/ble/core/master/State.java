/*
 * Base for the connection stages: each stage holds the shared BleMaster context, handles requests
 * for its stage, and replaces itself through changeState. By default heartbeat, read and write are
 * refused with false or null, and disconnect tears down the GATT from any stage.
 */
package com.rallero.ble.core.master;

import android.annotation.SuppressLint;

import com.rallero.ble.core.BleLogger;

abstract class State {

    private static final String TAG = "BleMaster";

    protected BleMaster mStateContext;

    /**
     * State changes go through the context, which holds the current stage.
     */
    protected void changeState(State state) {
        mStateContext.changeState(state);
    }

    protected void setStateContext(BleMaster context) {
        mStateContext = context;
    }

    @SuppressLint("MissingPermission")
    void handleDisconnect() {
        BleLogger.i(TAG, getClass().getSimpleName() + " handleDisconnect");
        // Close follows disconnect to release the GATT client before returning to the disconnected
        // stage.
        mStateContext.mBluetoothGatt.disconnect();
        mStateContext.mBluetoothGatt.close();
        changeState(new DisconnectedState());
    }

    abstract void handleConnect();

    abstract void handleDiscoverServices();

    abstract void handleConfig();

    boolean handleHeartbeat() {
        BleLogger.d(TAG, getClass().getSimpleName() + " cannot heartbeat");
        return false;
    }

    byte[] handleReadData() {
        BleLogger.d(TAG, getClass().getSimpleName() + " cannot handleReadData");
        return null;
    }

    boolean handleWriteData(byte[] data) {
        BleLogger.d(TAG, getClass().getSimpleName() + " cannot handleWriteData");
        return false;
    }

}
