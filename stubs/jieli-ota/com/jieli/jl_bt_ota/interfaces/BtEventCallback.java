package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/** Stand-in for JieLi's OTA SDK (main scope): told of each link state the manager is given (1 connected, 0 not). */
public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {
    }
}
