/*
 * Drives one BLE GATT link through a fixed chain of callbacks. connect opens the GATT, and a
 * connected state starts service discovery. Discovery records the write characteristics and queues
 * the notify ones, which enableNextNotify and onDescriptorWrite enable one at a time. The MTU
 * request that follows ends in onMtuChanged, which marks the link connected; writes are refused
 * until then. write sets the DeviceBusyGate flag and onCharacteristicWrite clears it under the
 * gate's lock, so callers on several threads send one frame at a time, and link loss from either
 * close path ends in onLinkDown.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.device.AiTrainPlanSender;
import app.device.FileTransferManager;
import app.device.OfflineMapTransfer;

import ble.BleUtils;

import com.yc.nadalsdk.listener.SppConnectStateListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * 与设备的 BLE GATT 链路：连接、发现服务、打开通知、协商 MTU（写入 SPUtil）。
 * 所有写入都走 {@link #write(byte[], int)}，uuidType 选写特征值（0 默认，与 JL OTA 同一对特征值；2 耳机/眼镜通道）；
 * 写入未完成时 DeviceBusyGate 为忙，下一次写入等它的完成回调。通知交给 UteListenerManager，再按到达的特征值交给
 * WifiDispatcher.dispatch（主通道）或 dispatchSecondary（uuidType 2 通道）；连接状态经 UteListenerManager 上报。
 */
public class BleClient {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    /** 写特征值，下标为 uuidType */
    public static final UUID[] WRITE_UUIDS = {UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ae03-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb")};
    /** 通知特征值，下标为 uuidType */
    public static final UUID[] NOTIFY_UUIDS = {UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ae04-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ae06-0000-1000-8000-00805f9b34fb")};
    /**
     * Standard Client Characteristic Configuration descriptor; enableNextNotify writes
     * ENABLE_NOTIFICATION_VALUE into it so the device starts sending notifications.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Requested once every notify descriptor is done; the device may grant less, and onMtuChanged
     * stores the granted value minus 3, e.g. 512 gives 509 bytes per write.
     */
    public static final int REQUEST_MTU = 512;

    /**
     * Public and static, so it can be replaced directly; getInstance creates it on first use.
     */
    public static BleClient instance;

    /**
     * Set by connect and cleared by closeConnection or by the disconnect callback when that
     * callback's gatt is this one; readers copy it to a local once so it cannot turn null
     * mid-method.
     */
    public volatile BluetoothGatt bluetoothGatt;
    public volatile BluetoothDevice bluetoothDevice;
    /**
     * Filled by index from WRITE_UUIDS on each service discovery; an entry stays null when the
     * service lacks that characteristic, and write then returns false for that uuidType. Entries
     * are not cleared on disconnect, which is why write also checks connected.
     */
    public final BluetoothGattCharacteristic[] writeCharacteristics = new BluetoothGattCharacteristic[WRITE_UUIDS.length];
    /**
     * Notify characteristics still waiting for their descriptor write; refilled on discovery and
     * drained one per call by enableNextNotify.
     */
    public final ArrayDeque<BluetoothGattCharacteristic> notifyToEnable = new ArrayDeque<>();
    /**
     * Becomes true only in onMtuChanged and false in onLinkDown; the disconnect callback compares
     * its old value to choose between CONNECT_FAIL and DISCONNECTED.
     */
    public volatile boolean connected = false;

    // 进行中的任务（两套名字设置同一组标志）
    public volatile boolean aiTrainPlan, fileTransfer, jlUpgrade, offlineMap, watchFace, upgrade;

    /**
     * Synchronized on the class so two first callers cannot create two clients.
     */
    public static synchronized BleClient getInstance() {
        if (instance == null) {
            instance = new BleClient();
        }
        return instance;
    }

    /**
     * Tears down any previous link first, which reports DISCONNECTED if it had reached connected,
     * then records the address in BleUtils.deviceId and reports CONNECTING before connectGatt
     * starts a direct (autoConnect false) LE connection whose progress arrives in gattCallback.
     */
    public synchronized void connect(Context context, String address) {
        closeConnection();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        bluetoothDevice = device;
        BleUtils.deviceId = address;
        UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_CONNECTING);
        bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Both are needed: bluetoothGatt is set as soon as connect runs, while connected waits for the
     * MTU exchange.
     */
    public boolean isConnected() {
        return connected && bluetoothGatt != null;
    }

    /** 请求断开，GATT 回调断开后关闭并上报 */
    public void disconnect() {
        // Leaves bluetoothGatt in place so the DISCONNECTED callback sees this gatt as current; if
        // the link never reached connected, that callback then reports CONNECT_FAIL.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** 立即关闭链路 */
    public synchronized void closeConnection() {
        // The field is nulled before close, so a disconnect callback that still arrives for this
        // gatt is not taken as the current link and reports no CONNECT_FAIL.
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // Runs even when there was no gatt; with connected already false it only clears the busy
        // flag and reports nothing.
        onLinkDown();
    }

    public final void onLinkDown() {
        // Reading then clearing connected makes a second call for the same loss report nothing, so
        // DISCONNECTED goes out once per link that came up.
        boolean wasUp = connected;
        connected = false;
        // Clears the busy flag so the first write on the next link does not wait for a completion
        // from the old one.
        DeviceBusyGate.getInstance().setBusy(false);
        if (wasUp) {
            UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_DISCONNECTED);
        }
    }

    /** 写一帧：连接未就绪、通道不存在或写入被拒时返回 false */
    public boolean write(byte[] data, int uuidType) {
        BluetoothGatt gatt = bluetoothGatt;
        // An out-of-range uuidType yields null here instead of an index exception, so it fails
        // like a missing channel.
        BluetoothGattCharacteristic ch = uuidType >= 0 && uuidType < writeCharacteristics.length ? writeCharacteristics[uuidType] : null;
        if (data == null || gatt == null || ch == null || !connected) {
            LogUtils.e("BleClient", "写入失败，未连接或无此通道 uuidType=" + uuidType);
            return false;
        }
        DeviceBusyGate gate = DeviceBusyGate.getInstance();
        synchronized (gate.getLock()) {
            // 一次只有一个写入在途：等上一次写入的完成回调（最多 3 秒）
            long end = System.currentTimeMillis() + 3000;
            // left is recomputed from the fixed deadline, so wake-ups never stretch the total wait
            // past 3000 ms; e.g. woken at 1200 ms while still busy, it waits at most 1800 ms more.
            // On timeout the loop ends and the write goes ahead with the gate still busy.
            for (long left = 3000; gate.isBusy() && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    gate.getLock().wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up without writing, leaving the busy
                    // flag as the other writer set it.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // Set before writeCharacteristic; the completion callback needs the same lock, so it
            // can only run after this block and finds the flag set.
            gate.setBusy(true);
            ch.setValue(data);
            boolean ok = gatt.writeCharacteristic(ch);
            // A write the stack refuses produces no onCharacteristicWrite, so the flag is cleared
            // here or the next writer would wait the full 3 seconds.
            if (!ok) {
                gate.setBusy(false);
                LogUtils.e("BleClient", "writeCharacteristic 失败");
            }
            return ok;
        }
    }

    /**
     * The void wrappers here and below drop write's result, so a failed write shows only in the
     * log; all but this one use uuidType 0.
     */
    public void writeWithUuidType(byte[] data, int uuidType) {
        write(data, uuidType);
    }

    public void writeDefault(byte[] data) {
        write(data, 0);
    }

    /**
     * writeData, writeFrame and trySend are the same call on uuidType 0 and return write's result.
     */
    public boolean writeData(byte[] data) {
        return write(data, 0);
    }

    public boolean writeFrame(byte[] data) {
        return write(data, 0);
    }

    public void send(byte[] data) {
        write(data, 0);
    }

    public boolean trySend(byte[] data) {
        return write(data, 0);
    }

    public void setAiTrainPlan(boolean b) {
        aiTrainPlan = b;
    }

    /**
     * Sets aiTrainPlan, the same flag as setAiTrainPlan, not fileTransfer.
     */
    public void setTransferring(boolean b) {
        aiTrainPlan = b;
    }

    public void setFileTransfer(boolean b) {
        fileTransfer = b;
    }

    /**
     * Same flag as setFileTransfer.
     */
    public void setFileTransferring(boolean b) {
        fileTransfer = b;
    }

    public void setOfflineMap(boolean b) {
        offlineMap = b;
    }

    /**
     * Same flag as setOfflineMap.
     */
    public void setOfflineMode(boolean b) {
        offlineMap = b;
    }

    public void setJlUpgrade(boolean b) {
        jlUpgrade = b;
    }

    public void setWatchFace(boolean b) {
        watchFace = b;
    }

    public void setUpgrade(boolean b) {
        upgrade = b;
    }

    /**
     * True while any of the six flags is set; only the setters change them, not link loss.
     */
    public boolean isDoingTask() {
        return aiTrainPlan || fileTransfer || jlUpgrade || offlineMap || watchFace || upgrade;
    }

    /** 逐个打开通知（GATT 一次只做一个操作），都打开后协商 MTU */
    public final void enableNextNotify(BluetoothGatt gatt) {
        BluetoothGattCharacteristic ch = notifyToEnable.poll();
        if (ch == null) {
            gatt.requestMtu(REQUEST_MTU);
            return;
        }
        // Turns on local delivery to onCharacteristicChanged; the device starts sending only after
        // the CCCD write below.
        gatt.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            enableNextNotify(gatt);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.i("BleClient", "onConnectionStateChange status=" + status + ", newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect for an earlier, already replaced gatt is not current, so it leaves
                // bluetoothGatt alone and reports no CONNECT_FAIL.
                boolean current = gatt == bluetoothGatt;
                if (current) {
                    bluetoothGatt = null;
                }
                // Captured before onLinkDown clears it: a current link that never came up means
                // the attempt failed, e.g. a drop during notify setup reports CONNECT_FAIL, while
                // a drop after onMtuChanged gets DISCONNECTED from onLinkDown.
                boolean wasUp = connected;
                gatt.close();
                onLinkDown();
                if (current && !wasUp) {
                    UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_CONNECT_FAIL);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery or a device without the service reports CONNECT_FAIL and requests
            // a disconnect; the close happens later in onConnectionStateChange.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                LogUtils.e("BleClient", "未找到服务 status=" + status);
                UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_CONNECT_FAIL);
                gatt.disconnect();
                return;
            }
            // Cleared so characteristics from an earlier discovery are not enabled a second time.
            notifyToEnable.clear();
            // Notify characteristics are queued in uuidType order 0, 1, 2; missing ones are left
            // out.
            for (int i = 0; i < WRITE_UUIDS.length; i++) {
                writeCharacteristics[i] = service.getCharacteristic(WRITE_UUIDS[i]);
                BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUIDS[i]);
                if (notify != null) {
                    notifyToEnable.add(notify);
                }
            }
            enableNextNotify(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked, so a failed descriptor write still advances to the next
            // characteristic and finally to the MTU request.
            enableNextNotify(gatt);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // On a failed exchange setPhoneMtu is skipped, yet the link is still marked connected
            // below; e.g. a granted MTU of 247 stores 244.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 一次写入可用的字节数 = ATT MTU - 3
                SPUtil.getInstance().setPhoneMtu(mtu - 3);
            }
            // Only here does connected become true, which opens write to callers.
            connected = true;
            UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read before the gate is released, since a waiting writer calls setValue on its
            // characteristic as soon as it gets the lock.
            byte[] value = characteristic.getValue();
            DeviceBusyGate gate = DeviceBusyGate.getInstance();
            synchronized (gate.getLock()) {
                // notifyAll wakes every waiting writer; the first to get the lock sees busy false
                // and takes the gate, the rest find it busy again and keep waiting.
                gate.setBusy(false);
                gate.getLock().notifyAll();
            }
            UteListenerManager.getInstance().onCharacteristicWrite(gatt, characteristic, status);
            // 大文件传输自己的帧写完后：检查结束帧，否则继续发送
            int module = value != null && value.length >= 6 ? (value[0] & 0xFF) << 8 | value[1] & 0xFF : 0;
            // A transfer hears only about frames of its own module while its flag is set, and at
            // most one branch runs.
            if (fileTransfer && module == 0x01F9) {
                FileTransferManager.getInstance().onEndCommandResult(value, status);
            } else if (offlineMap && module == 0x01F4) {
                OfflineMapTransfer.getInstance().onSendCompleted(value, status);
            } else if (aiTrainPlan && module == 0x01F6) {
                AiTrainPlanSender.getInstance().onWriteResult(value, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Listeners see the frame before dispatch; frames from NOTIFY_UUIDS[2] go to
            // dispatchSecondary and those from the other two notify characteristics to dispatch,
            // each with the sender's address.
            UteListenerManager.getInstance().onCharacteristicChanged(gatt, characteristic);
            String device = gatt.getDevice().getAddress();
            if (NOTIFY_UUIDS[2].equals(characteristic.getUuid())) {
                WifiDispatcher.getInstance().dispatchSecondary(device, value);
            } else {
                WifiDispatcher.getInstance().dispatch(device, value);
            }
        }
    };
}
