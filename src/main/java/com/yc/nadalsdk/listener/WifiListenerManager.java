/*
 * A lazily created shared instance for the Wi-Fi channel: it caches the Wi-Fi connect state,
 * passes state changes on to one registered WifiConnectStateListener, and posts device
 * notifications to its own HandlerThread, where the DeviceNotifyListener gets them with
 * BleUtils.getDeviceId().
 */
package com.yc.nadalsdk.listener;

import ble.BleUtils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.log.LogUtils;

public class WifiListenerManager implements WifiConnectStateListener {

    public final int channelType = 1;
    public static WifiListenerManager instance;

    public DeviceNotifyListener deviceNotifyListener;//通知监听

    public Handler handler;

    public WifiConnectStateListener connectStateListener;

    /**
     * Updated on every state change, even with no listener set; notifyBluetoothOff resets it to 0.
     */
    public int wifiConnectState = 0;

    public final void initHandler() {
        HandlerThread bleNotifyHandlerThread = new HandlerThread("WifiNotifyThread");
        bleNotifyHandlerThread.start();
        // Notifications run one at a time on this thread, in the order they were posted.
        handler = new Handler(bleNotifyHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    deviceNotifyListener.onNotify(BleUtils.getDeviceId(), (Notify) msg.obj);
                }
            }
        };
    }

    public WifiListenerManager() {
        initHandler();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized WifiListenerManager getInstance() {
        if (instance == null) {
            instance = new WifiListenerManager();
        }
        return instance;
    }

    public int getWifiConnectState() {
        return wifiConnectState;
    }

    public void notifyBluetoothOff() {
        this.wifiConnectState = 0;
    }

    public void setConnectStateListener(WifiConnectStateListener listener) {
        if (listener != null) {
            this.connectStateListener = listener;
        }
    }

    /**
     * 设置监听 ，监听设备返回的通知
     */
    public void setDeviceNotifyListener(DeviceNotifyListener listener) {
        if (listener != null) {
            this.deviceNotifyListener = listener;
        }
    }

    /**
     * 通知
     */
    public void onNotify(Notify notify) {
        // With no listener the notification is dropped without any log, unlike in
        // UteListenerManager.
        if (deviceNotifyListener == null) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        message.obj = notify;
        handler.sendMessage(message);
    }


    @Override
    public void onWifiConnectStateChange(int state) {
        // Stored before the listener check, so getWifiConnectState reflects the change even when
        // nothing is listening.
        this.wifiConnectState = state;
        if (connectStateListener == null) {
            LogUtils.initializeLog("UteBleConnection.onWifiConnectStateChange");
            return;
        }
        LogUtils.i("onWifiConnectStateChange state =" + state);
        connectStateListener.onWifiConnectStateChange(state);
    }
}
