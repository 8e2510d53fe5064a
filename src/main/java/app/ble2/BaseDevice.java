/*
 * Adapts the BluzDevice calls to abstract methods a subclass fills in: connect goes to
 * connectWithGatt, handleNotify to handleReadData, handleWrite to onWriteComplete and release to
 * disconnect, while connection returns the object itself. The subclass supplies the byte transport
 * through write, flush and the two read methods, which are declared to throw InterruptedException
 * so a reader can block until data arrives.
 */
package app.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import bluz.BluzDevice;
import connector.ServiceConnector;
import transfer.DeviceSink;

/**
 * A device link as BleDevice builds on it: the context, the device to connect to, the last device
 * that connected, where a disconnect is reported, and the link state (11 service connected, 12
 * connecting). It is the ACTS OTA SDK's {@link BluzDevice} under the names this tree gives it.
 */
public abstract class BaseDevice implements BluzDevice {
    protected Context context;
    protected boolean stress;
    protected BluetoothDevice device;
    protected BluetoothDevice lastDevice;
    protected DeviceSink sink;
    protected ServiceConnector.ServiceConnectListener serviceListener;
    protected BluetoothAdapter adapter;
    protected boolean mtuRunning;
    /**
     * Volatile so a state set on a callback thread is seen by other threads; changed through
     * setState.
     */
    protected volatile int state;
    protected boolean debug;

    /**
     * Only context and stress are stored; every other field keeps its default until a subclass
     * sets it.
     */
    public BaseDevice(Context context, boolean stress, boolean encrypted) {
        this.context = context;
        this.stress = stress;
    }

    /**
     * Logs the old and new state before assigning, so each transition appears in the log once per
     * call.
     */
    public void setState(int state) {
        Log.i("BaseDevice", "state " + this.state + " -> " + state);
        this.state = state;
    }

    /**
     * Only logs the target device; no connection is started here.
     */
    public void startConnect() {
        Log.i("BaseDevice", "startConnect " + device);
    }

    public abstract void write(byte[] data);

    public abstract void flush();

    public abstract void disconnect();

    public abstract int read(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException;

    public abstract int read() throws InterruptedException;

    public abstract void connectWithGatt(HashMap uuidMap, BluetoothGatt gatt, ServiceConnector.ServiceConnectListener listener);

    public abstract void handleReadData(BluetoothGattCharacteristic ch);

    public abstract void onWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void connect(HashMap<String, Object> params, BluetoothGatt gatt, BluzDevice.ServiceConnectListener listener) {
        connectWithGatt(params, gatt, listener);
    }

    @Override
    public BluzDevice connection() {
        return this;
    }

    @Override
    public void release() {
        disconnect();
    }

    @Override
    public void handleNotify(BluetoothGattCharacteristic characteristic) {
        handleReadData(characteristic);
    }

    @Override
    public void handleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        onWriteComplete(gatt, characteristic, status);
    }
}
