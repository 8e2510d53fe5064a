/*
 * Opens an RFCOMM socket to the Serial Port Profile UUID on a background thread, because the
 * socket's connect blocks until it succeeds or fails. On success the socket is published first,
 * then its output stream goes to TransportManager, then CONNECTED is reported. close clears both
 * references before closing the socket.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.yc.nadalsdk.listener.SppConnectStateListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;

import transport.TransportManager;

import java.io.IOException;
import java.util.UUID;

/**
 * 经典蓝牙 SPP 连接：连接成功后 socket 的输出流交给 TransportManager 发送，
 * 连接状态经 UteListenerManager.onSppConnectStateChange 上报
 */
public class BluetoothHelper {
    /**
     * Standard Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothHelper instance;
    /**
     * Volatile so isConnected and close on other threads see the socket the connect thread
     * published.
     */
    public volatile BluetoothSocket socket;

    public static synchronized BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }
        return instance;
    }

    public void connect(BluetoothDevice device) {
        // Reported on the caller's thread before the worker starts, so CONNECTING comes before the
        // outcome.
        UteListenerManager.getInstance().onSppConnectStateChange(SppConnectStateListener.STATE_CONNECTING);
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                s.connect();
                // Stored only after connect returns, so isConnected stays false during the
                // attempt.
                socket = s;
                TransportManager.getInstance().output = s.getOutputStream();
                UteListenerManager.getInstance().onSppConnectStateChange(SppConnectStateListener.STATE_CONNECTED);
            } catch (IOException | SecurityException e) {
                LogUtils.e("BluetoothHelper", "SPP 连接失败 " + e.getMessage());
                // A socket created but not connected is closed here; close errors are ignored
                // since CONNECT_FAIL is reported either way.
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                UteListenerManager.getInstance().onSppConnectStateChange(SppConnectStateListener.STATE_CONNECT_FAIL);
            }
        }, "BluetoothHelper").start();
    }

    public boolean isConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    public void close() {
        BluetoothSocket s = socket;
        // Cleared before closing so later sends find no output stream; DISCONNECTED is reported
        // even when no socket was open.
        socket = null;
        TransportManager.getInstance().output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogUtils.e("BluetoothHelper", "SPP 关闭失败 " + e.getMessage());
            }
        }
        UteListenerManager.getInstance().onSppConnectStateChange(SppConnectStateListener.STATE_DISCONNECTED);
    }
}
