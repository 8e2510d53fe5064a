/*
 * A lazily created shared instance that implements several connection and device listener
 * interfaces and passes each callback on to the one listener registered for that kind, doing
 * nothing when none is set. Device notifications are not delivered on the caller's thread:
 * onNotify posts them to a dedicated HandlerThread, where the DeviceNotifyListener gets them with
 * BleUtils.getDeviceId(). The BLE connect state is cached in bleConnectState and is then passed on
 * to the GATT callback listener as well. Most setters ignore null, so a listener set through them
 * stays in place; setOnGattCallbackListener is the exception.
 */
package com.yc.nadalsdk.listener;

import ble.BleUtils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.log.LogUtils;

/**
 * UTE 几乎所有回调的管理类
 */
public class UteListenerManager implements BleConnectStateListener, GattCallbackListener, OlvDeviceAuthListener, OlvDeviceWriteListener, ClipDeviceWriteListener, SppConnectStateListener {

    public final int channelType = 1;
    /**
     * Shared instance, built on the first getInstance call.
     */
    public static UteListenerManager instance;

    public BleConnectStateListener bleConnectStateListener;//连接状态监听

    public DeviceNotifyListener deviceNotifyListener;//ble 通知监听

    public GattCallbackListener gattCallbackListener; //底层通知
    public OlvDeviceWriteListener olvDeviceWriteListener;

    public OlvDeviceAuthListener olvDeviceAuthListener;

    public ClipDeviceWriteListener clipDeviceWriteListener;

    public SppConnectStateListener sppConnectStateListener; //经典蓝牙状态监听

    /**
     * Bound to the looper of the thread started in initHandler; onNotify posts every notification
     * to it.
     */
    public Handler handler;

    /**
     * Last state passed to onConnecteStateChange; notifyBluetoothOff resets it to 0.
     */
    public int bleConnectState = 0;

    /**
     * Set together with delayTime, and only by setDelayCallBack.
     */
    public boolean delayCallBack = false; //是否延时回调

    public int delayTime = 0; //延时时间

    /**
     * Each call starts a new thread and replaces handler, so notifications run one at a time on
     * that thread, in the order onNotify posts them.
     */
    public final void initHandler() {
        HandlerThread bleNotifyHandlerThread = new HandlerThread("HandlerThread");
        bleNotifyHandlerThread.start();
        handler = new Handler(bleNotifyHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1 is the only code onNotify posts; any other message is ignored.
                if (msg.what == 1) {
                    // The listener is read when the message is delivered, not when it is posted;
                    // setDeviceNotifyListener never stores null, and onNotify posts only after a
                    // listener was set.
                    deviceNotifyListener.onNotify(BleUtils.getDeviceId(), (Notify) msg.obj);
                }
            }
        };
    }

    /**
     * Public, so instances can be built beside the shared one; each starts its own handler thread.
     */
    public UteListenerManager() {
        initHandler();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UteListenerManager getInstance() {
        if (instance == null) {
            instance = new UteListenerManager();
        }
        return instance;
    }

    public int getBleConnectState() {
        return bleConnectState;
    }

    /**
     * Only clears the cached BLE state; no listener is told.
     */
    public void notifyBluetoothOff() {
        this.bleConnectState = 0;
    }

    /**
     * A null argument is ignored and the earlier listener is kept.
     */
    public void setConnectStateListener(BleConnectStateListener listener) {
        if (listener != null) {
            this.bleConnectStateListener = listener;
        }
    }


    @Override
    public void onClipDeviceWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (clipDeviceWriteListener != null){
            clipDeviceWriteListener.onClipDeviceWrite(characteristic, status);
        }
    }

    @Override
    public void onClipDeviceNotify(BluetoothGattCharacteristic characteristic) {
        if (clipDeviceWriteListener != null){
            clipDeviceWriteListener.onClipDeviceNotify(characteristic);
        }
    }

    @Override
    public void onConnecteStateChange(int state) {
        // Without a connect listener the state is still cached and passed to
        // gattCallbackListener, so getBleConnectState stays current.
        if (bleConnectStateListener == null) {
            // With no listener, the setter name is passed to LogUtils.initializeLog, and the state
            // is still cached and passed to the GATT listener.
            LogUtils.initializeLog("UteBleConnection.setConnectStateListener");
            this.bleConnectState = state;
            onConnectionStateChange(state);
            return;
        }
        // Cached before the listener runs, so a listener that calls getBleConnectState sees the
        // new value.
        this.bleConnectState = state;
        LogUtils.i("onConnectStateChange status =" + state);
        bleConnectStateListener.onConnecteStateChange(state);

        // The GATT listener hears of the change after the connect listener.
        onConnectionStateChange(state);
    }

    @Override
    public void onDeviceReplyData(byte[] data) {
        // Auth reply bytes are dropped when no auth listener is set.
        if (olvDeviceAuthListener != null){
            olvDeviceAuthListener.onDeviceReplyData(data);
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
        // A notification that arrives before a listener is set is dropped, not queued.
        if (deviceNotifyListener == null) {
            LogUtils.initializeLog("UteBleConnection.setDeviceNotifyListener");
            return;
        }

        Message message = new Message();
        message.what = 1;
        message.obj = notify;
        // Returns at once; the listener runs later on the handler thread.
        handler.sendMessage(message);
    }


    /**
     * Only stores both values.
     */
    public void setDelayCallBack(boolean isDelayed, int delayTime) {
        this.delayCallBack = isDelayed;
        this.delayTime = delayTime;
    }

    /**
     * Unlike the other setters this accepts null, which stops all three GATT callbacks from being
     * passed on.
     */
    public void setOnGattCallbackListener(GattCallbackListener listener) {
        this.gattCallbackListener = listener;
    }

    public void setClipDeviceWriteListener(ClipDeviceWriteListener listener) {
        if (listener != null) {
            this.clipDeviceWriteListener = listener;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if(gattCallbackListener ==null){
            return;
        }
        gattCallbackListener.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(gattCallbackListener ==null){
            return;
        }
        gattCallbackListener.onCharacteristicWrite(gatt, characteristic, status);
    }

    /**
     * Also reached from onConnecteStateChange, whether or not a connect listener is set.
     */
    @Override
    public void onConnectionStateChange(int state) {
        if(gattCallbackListener ==null){
            return;
        }
        gattCallbackListener.onConnectionStateChange(state);
    }

    public void setOlvDeviceAuthListener(OlvDeviceAuthListener listener) {
        if (listener != null){
            this.olvDeviceAuthListener = listener;
        }
    }

    public void setSppConnectStateListener(SppConnectStateListener listener) {
        if (listener != null){
            this.sppConnectStateListener = listener;
        }
    }

    @Override
    public void onSppConnectStateChange(int state) {
        // SPP state is not cached, unlike the BLE state; with no listener it is logged and
        // dropped.
        if (sppConnectStateListener == null) {
            LogUtils.initializeLog("UteBleConnection.setSppConnectStateListener");
            return ;
        }
        LogUtils.i("onSppConnectStateChange state =" + state);
        sppConnectStateListener.onSppConnectStateChange(state);
    }

    /**
     * enable/Disalbe 配置Ov连接设备，底层部分配置写数据回调
     */
    public void setOlvDeviceWriteListener(OlvDeviceWriteListener listener) {
        // A null argument keeps the earlier write listener.
        if (listener != null) {
            this.olvDeviceWriteListener = listener;
        }
    }


    @Override
    public void onOlvDeviceWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (olvDeviceWriteListener != null) {
            olvDeviceWriteListener.onOlvDeviceWrite(characteristic, status);
        }

    }

}
