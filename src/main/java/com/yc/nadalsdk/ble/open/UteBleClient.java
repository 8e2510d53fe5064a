/*
 * Holds the application context and one shared client for the SDK. Connect, disconnect, state and
 * GATT access all go to the shared app.ble.BleClient. Command and Wi-Fi connections come from
 * their own singletons. initialize must run before any call that reads the stored context.
 */
package com.yc.nadalsdk.ble.open;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.ble.BleClient;
import app.ble.UteBleConnectionImpl;
import app.ble.WifiConnectionImpl;
import app.ble.WifiWebServer;

/**
 * SDK 对外的 BLE 客户端：initialize 保存应用 Context，连接由 app.ble.BleClient 完成，
 * 设备命令经 {@link #getUteBleConnection()}、Wi-Fi 文件传输经 {@link #getUteWifiConnection()} 发出
 */
public class UteBleClient {
    public static Context context;
    public static UteBleClient uteBleClient;

    public static synchronized UteBleClient initialize(Context ctx) {
        // Stores the application context rather than the caller's context, so no activity is held.
        // Calling again replaces the context but keeps the same client.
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
        // Passes the stored context, which is null until initialize has run.
        return UteBleConnectionImpl.getInstance(context);
    }

    /** 启动供设备连接的 WebSocket 服务（已在运行则不变），返回 Wi-Fi 连接；closeWifi 停止服务 */
    public UteWifiConnection getUteWifiConnection() {
        WifiWebServer.getInstance().startDefault();
        return WifiConnectionImpl.getInstance();
    }

    public BluetoothGatt getBluetoothGatt() {
        return BleClient.getInstance().bluetoothGatt;
    }

    public BluetoothDevice getBluetoothDevice() {
        return BleClient.getInstance().bluetoothDevice;
    }

    public void connect(String address) {
        // Uses the stored application context, so initialize must come first.
        BleClient.getInstance().connect(context, address);
    }

    public void disconnect() {
        BleClient.getInstance().disconnect();
    }

    public boolean isConnected() {
        return BleClient.getInstance().isConnected();
    }
}
