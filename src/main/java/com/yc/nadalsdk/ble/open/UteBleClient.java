package com.yc.nadalsdk.ble.open;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.ble.BleClient;
import app.ble.UteBleConnectionImpl;

/**
 * SDK 对外的 BLE 客户端：initialize 保存应用 Context，连接由 app.ble.BleClient 完成，
 * 设备命令经 {@link #getUteBleConnection()} 发出
 */
public class UteBleClient {
    public static Context context;
    public static UteBleClient uteBleClient;

    public static synchronized UteBleClient initialize(Context ctx) {
        context = ctx.getApplicationContext();
        return getUteBleClient();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized UteBleClient getUteBleClient() {
        if (uteBleClient == null) {
            uteBleClient = new UteBleClient();
        }
        return uteBleClient;
    }

    public UteBleConnection getUteBleConnection() {
        return UteBleConnectionImpl.getInstance(context);
    }

    public BluetoothGatt getBluetoothGatt() {
        return BleClient.getInstance().bluetoothGatt;
    }

    public BluetoothDevice getBluetoothDevice() {
        return BleClient.getInstance().bluetoothDevice;
    }

    public void connect(String address) {
        BleClient.getInstance().connect(context, address);
    }

    public void disconnect() {
        BleClient.getInstance().disconnect();
    }

    public boolean isConnected() {
        return BleClient.getInstance().isConnected();
    }
}
