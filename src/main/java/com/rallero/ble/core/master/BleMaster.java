/*
 * Manages a single BLE device by delegating each public operation to the current State object and
 * reporting every transition through changeState. Each GATT event enters through mGattCallback and
 * is passed, in list order, to the registered callbacks, with the built-in log callback added
 * first. Characteristic notifications are also wrapped in a Frame and handed to frame listeners
 * and then to collectors. Commands go to a CommandExecutor, which changeState enables on
 * CONFIG_SUCCESS and informs on DISCONNECTED. release tears everything down once, on a background
 * thread.
 */
package com.rallero.ble.core.master;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;

import com.rallero.ble.core.BleLogger;
import com.rallero.ble.core.Utils;
import com.rallero.ble.core.command.Command;
import com.rallero.ble.core.command.CommandExecutor;
import com.rallero.ble.core.command.ConnectionWatchDog;
import com.rallero.ble.core.command.PriorityCommand;
import com.rallero.ble.core.frame.Frame;
import com.rallero.ble.core.frame.FrameCollector;
import com.rallero.ble.core.frame.FrameListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单设备 BLE 客户端管理器;
 * 负责与一个 BluetoothGatt 连接对应的状态机驱动、帧分发、回调分发和命令提交。
 */
public class BleMaster {

    /**
     * Public view of the internal State classes; toStateName maps each state to one of these
     * constants.
     */
    public enum StateName {
        /** 连接断开 */
        DISCONNECTED,
        CONNECTED,
        SERVICES_DISCOVERED,
        /** 服务发现失败 */
        SERVICES_DISCOVER_FAILED,
        CONFIG_SUCCESS,
        CONFIG_FAILED,
    }

    private static final String TAG = "BleMaster";

    // state machine
    private State mCurrentState;

    /**
     * Pure fan-out: each event is forwarded to every registered callback in insertion order. Only
     * characteristic changes do more than that.
     */
    final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            // Frame dispatch runs after all the callbacks, so the log callback and any user
            // callbacks see the notification before the frame listeners do.
            handleValue(characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            // onPhyRead and onPhyUpdate exist on BluetoothGattCallback only from API 26, so
            // forwarding is skipped on older platforms.
            if (Build.VERSION.SDK_INT >= 26) {
                for (BluetoothGattCallback callback : mGattCallbacks) {
                    callback.onPhyRead(gatt, txPhy, rxPhy, status);
                }
            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (Build.VERSION.SDK_INT >= 26) {
                for (BluetoothGattCallback callback : mGattCallbacks) {
                    callback.onPhyUpdate(gatt, txPhy, rxPhy, status);
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
        }
    };

    /** 内置 BLE 事件日志回调；位置在 {@code mGattCallbacks} 头部 */
    private final BluetoothGattCallback mLogCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            if (!BleLogger.isLoggingEnabled()) return;
            // The gatt object or its device may be null; "n/a" keeps the log line from throwing.
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = ch != null ? ch.getUuid().toString() : "n/a";
            byte[] v = ch != null ? ch.getValue() : null;
            int len = v == null ? 0 : v.length;
            // Values of 90 bytes or more are not logged. A length of 89 is printed as hex; a
            // length of 90 produces no line.
            if (len < 90)
                BleLogger.d(TAG, "cb characteristicChanged addr=" + addr + " uuid=" + uuid + " len=" + len + " hex=" + (v == null ? "" : Utils.hexByteToHexString(v)));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = ch != null ? ch.getUuid().toString() : "n/a";
            byte[] v = ch != null ? ch.getValue() : null;
            BleLogger.d(TAG, "cb characteristicRead addr=" + addr + " uuid=" + uuid + " status=" + status + " len=" + (v == null ? 0 : v.length));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = ch != null ? ch.getUuid().toString() : "n/a";
            BleLogger.d(TAG, "cb characteristicWrite addr=" + addr + " uuid=" + uuid + " status=" + status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.i(TAG, "cb connectionStateChange addr=" + addr + " status=" + status + " newState=" + newState);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = desc != null ? desc.getUuid().toString() : "n/a";
            byte[] v = desc != null ? desc.getValue() : null;
            BleLogger.d(TAG, "cb descriptorRead addr=" + addr + " uuid=" + uuid + " status=" + status + " len=" + (v == null ? 0 : v.length));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            String uuid = desc != null ? desc.getUuid().toString() : "n/a";
            BleLogger.d(TAG, "cb descriptorWrite addr=" + addr + " uuid=" + uuid + " status=" + status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.d(TAG, "cb mtuChanged addr=" + addr + " mtu=" + mtu + " status=" + status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.d(TAG, "cb phyRead addr=" + addr + " txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.d(TAG, "cb phyUpdate addr=" + addr + " txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.d(TAG, "cb remoteRssi addr=" + addr + " rssi=" + rssi + " status=" + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.d(TAG, "cb reliableWriteCompleted addr=" + addr + " status=" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!BleLogger.isLoggingEnabled()) return;
            String addr = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "n/a";
            BleLogger.d(TAG, "cb servicesDiscovered addr=" + addr + " status=" + status);
        }
    };

    // hal
    final Context mContext;
    /**
     * These fields are package-private, so other classes in this package, such as the states, can
     * read and assign them directly.
     */
    String mMac;
    UUID SERVICE_UUID;
    UUID CHARACTERISTIC_WRITE_UUID;
    UUID CHARACTERISTIC_READ_UUID;
    UUID CHARACTERISTIC_NOTIFY_UUID;
    UUID CHARACTERISTIC_INDICATE_UUID;
    BluetoothGatt mBluetoothGatt;
    /**
     * getMtu reports this value until something in the package assigns a new one.
     */
    int mMtu = 185;

    // frame handling
    private final List<FrameCollector<Frame>> mCollectors;
    private final List<FrameListener<Frame>> mListeners;

    // callback
    private final List<BluetoothGattCallback> mGattCallbacks;
    private final List<StateListener> mStateListeners;
    /**
     * Volatile, so a provider set by setHeartbeatProvider on one thread is visible to readers on
     * other threads.
     */
    volatile HeartbeatProvider mHeartbeatProvider;

    // command executor
    private final CommandExecutor mCommandExecutor;

    // connection watch dog
    private final ConnectionWatchDog mConnectionWatchDog;

    // shutdown
    private volatile boolean mReleasing;

    public BleMaster(Context context, String address, UUID serviceUUID) {
        mContext = context;
        mMac = address;
        SERVICE_UUID = serviceUUID;

        // Copy-on-write lists let GATT callback threads iterate while other threads add or remove
        // entries. Each loop works on a snapshot, so it never throws
        // ConcurrentModificationException.
        mGattCallbacks = new CopyOnWriteArrayList<>();
        mCollectors = new CopyOnWriteArrayList<>();
        mListeners = new CopyOnWriteArrayList<>();
        mStateListeners = new CopyOnWriteArrayList<>();

        mCommandExecutor = new CommandExecutor();

        mConnectionWatchDog = new ConnectionWatchDog(this);
        // The watchdog runs from construction onward; only release stops it.
        mConnectionWatchDog.start();

        // Added before any user callback can be registered, so the logger runs first for every
        // event until release removes it.
        addGattCallback(mLogCallback);
        // The initial DISCONNECTED transition also calls mCommandExecutor.onDisconnected. No state
        // listener can be registered yet, so none is called.
        changeState(new DisconnectedState());
    }

    /**
     * Any state not matched by the instanceof chain, including ConfigFailedState and null, maps to
     * CONFIG_FAILED.
     */
    private static StateName toStateName(State state) {
        if (state instanceof DisconnectedState) {
            return StateName.DISCONNECTED;
        } else if (state instanceof ConnectedState) {
            return StateName.CONNECTED;
        } else if (state instanceof ServicesDiscoveredState) {
            return StateName.SERVICES_DISCOVERED;
        } else if (state instanceof ServicesDiscoverFailedState) {
            return StateName.SERVICES_DISCOVER_FAILED;
        } else if (state instanceof ConfigSuccessState) {
            return StateName.CONFIG_SUCCESS;
        }
        return StateName.CONFIG_FAILED;
    }

    /**
     * A single Frame instance is shared by all consumers. Listeners run before collectors, each in
     * registration order.
     */
    private void handleValue(byte[] value) {
        Frame frame = new Frame(value);
        for (FrameListener<Frame> listener : mListeners) {
            listener.processFrame(frame);
        }
        for (FrameCollector<Frame> collector : mCollectors) {
            collector.processFrame(frame);
        }
    }

    /**
     * Calls the hidden refresh method through reflection. Any failure, such as a missing method or
     * an invocation error, is logged as a warning and swallowed, so release continues.
     */
    private static void refreshGattCache(BluetoothGatt gatt) {
        if (gatt == null) return;
        try {
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            refresh.setAccessible(true);
            refresh.invoke(gatt);
        } catch (Exception e) {
            BleLogger.w(TAG, "refreshGattCache:" + e.getMessage());
        }
    }

    public void addFrameCollector(FrameCollector<Frame> collector) {
        mCollectors.add(collector);
    }

    public void addFrameListener(FrameListener<Frame> listener) {
        mListeners.add(listener);
    }

    public void addGattCallback(BluetoothGattCallback callback) {
        mGattCallbacks.add(callback);
    }

    public void addStateListener(StateListener listener) {
        mStateListeners.add(listener);
    }

    // === 状态变更 ===

    void changeState(State nextState) {
        mCurrentState = nextState;
        nextState.setStateContext(this);
        StateName current = toStateName(mCurrentState);
        BleLogger.i(TAG, "state -> " + current);
        if (current == StateName.CONFIG_SUCCESS) {
            mCommandExecutor.onConnected();
        } else if (current == StateName.DISCONNECTED) {
            mCommandExecutor.onDisconnected();
        }
        for (StateListener listener : mStateListeners) {
            listener.onStateChanged(current);
        }
    }

    /**
     * 连接设备
     */
    public void connect() {
        // The effect depends on the current state. In ConfigFailedState, for example, connect only
        // logs a warning.
        mCurrentState.handleConnect();
    }

    public void disconnect() {
        mCurrentState.handleDisconnect();
    }

    public void config() {
        mCurrentState.handleConfig();
    }

    public void discoverServices() {
        mCurrentState.handleDiscoverServices();
    }

    public StateName getCurrentState() {
        return toStateName(mCurrentState);
    }

    public int getMtu() {
        return mMtu;
    }

    public boolean heartbeat() {
        // The result comes straight from the current state's handler.
        return mCurrentState.handleHeartbeat();
    }

    // === 公开 API ===

    public byte[] readData() {
        return mCurrentState.handleReadData();
    }

    /**
     * Returns before teardown finishes, because the GATT disconnect and close run on a new thread
     * rather than on the caller's thread.
     */
    public void release() {
        if (mReleasing) return;
        mReleasing = true;

        new Thread(() -> {
            mConnectionWatchDog.stop();
            mConnectionWatchDog.release();
            removeGattCallback(mLogCallback);
            // A local copy is used so that the null check and the disconnect and close calls all
            // act on the same object, even though the field is cleared first.
            BluetoothGatt gatt = mBluetoothGatt;
            // The cache is refreshed while the connection is still open, before disconnect and
            // close.
            refreshGattCache(gatt);
            mBluetoothGatt = null;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            // The executor is shut down last, after the GATT has been closed.
            mCommandExecutor.shutdown();
        }).start();
    }

    public void removeFrameCollector(FrameCollector<Frame> collector) {
        mCollectors.remove(collector);
    }

    public void removeFrameListener(FrameListener<Frame> listener) {
        mListeners.remove(listener);
    }

    public void removeGattCallback(BluetoothGattCallback callback) {
        mGattCallbacks.remove(callback);
    }

    public void removeStateListener(StateListener listener) {
        mStateListeners.remove(listener);
    }

    public void setHeartbeatProvider(HeartbeatProvider provider) {
        mHeartbeatProvider = provider;
    }

    /**
     * Uses priority 0. The returned wrapper lets the caller cancel the command later.
     */
    public PriorityCommand submit(Command command) {
        return submit(command, 0);
    }

    /**
     * Higher priority values sort ahead in PriorityCommand ordering; commands with equal priority
     * keep submission order.
     */
    public PriorityCommand submit(Command command, int priority) {
        return mCommandExecutor.submit(command, priority);
    }

    public boolean writeData(Frame frame) {
        // Only the raw bytes reach the state; whether the write happens, and the returned flag,
        // are decided there.
        return mCurrentState.handleWriteData(frame.getData());
    }

}
