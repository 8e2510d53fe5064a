/*
 * Runs a byte stream over a Bluetooth LE GATT link. It finds one service holding a read and a
 * write characteristic and turns on notifications for the read one. Outgoing bytes go into a
 * CommandQueue and are written as packets, one at a time: the queue's listener sends the first
 * packet, and each write-complete callback sends the next. Incoming notification values are
 * appended to a ReadBuffer, which the blocking read methods drain. Characteristic discovery starts
 * either from connectWithGatt, given a GATT that already has services, or, in stress mode only,
 * from the connect callback; stress mode also reconnects after a disconnect, up to ten times.
 */
package app.ble2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import transfer.CommandQueue;
import transfer.DeviceSink;
import transfer.ReadBuffer;
import transfer.WriteListener;
import callback.BaseListener;
import connector.ServiceConnector;
import gatt.BluzGattDevice;
import util.HexLog;

public class BleDevice extends BaseDevice implements BluzGattDevice {
    private String logTag = "BluzDeviceBle";
    private BluetoothGatt gatt;
    private int connectAttempts = 0;
    private CommandQueue commandQueue = null;
    private ReadBuffer readBuffer = null;
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Counts stress-mode reconnects made by the timer task, which resets it to 0 when it gives up.
     */
    private int reconnectCount = 0;
    /**
     * Holds the single pending reconnect timer; it is cancelled before a new one is scheduled and
     * again in connectGatt, so at most one reconnect is waiting.
     */
    private Timer reconnectTimer;
    /**
     * Set true only by connectWithGatt; while true, enableNotifications reports the service as
     * connected itself after writing the descriptor.
     */
    private boolean servicesPrepared = false;
    private volatile boolean connecting = false;
    /**
     * Set true by connectGatt and false by disableNotifications; onDescriptorWrite ignores every
     * callback while it is false, so the descriptor write that disables notifications does not
     * report a connection.
     */
    private volatile boolean notifyEnabled = false;

    // e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1
    private static UUID writeUuid =
            UUID.fromString("e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1");

    // e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1
    private static UUID readUuid =
            UUID.fromString("e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1");

    // 00002902-0000-1000-8000-00805f9b34fb
    private static UUID cccdUuid =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1
    private static UUID serviceUuid =
            UUID.fromString("e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1");

    /**
     * Filled in by discoverCharacteristics and compared by identity in handleReadData and
     * handleWriteComplete, so only these exact objects count as this link's characteristics.
     */
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic readChar;


    /**
     * Copies recognised entries into the static UUID fields, so the change affects every instance
     * and takes effect at the next discoverCharacteristics. Keys must be Strings and values UUIDs,
     * or a cast fails. Unknown keys are ignored; for example, a map holding only "keyServiceUUID"
     * changes just serviceUuid.
     */
    public void setUuids(Map uuidMap) {
        Log.i(logTag, "setUUID");
        int mapSize = uuidMap.size();
        Iterator entries = uuidMap.entrySet().iterator();
        for (int i = 0; i < mapSize; i++) {
            Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            Log.i(logTag, "setUUID key:" + key);
            UUID uuid = (UUID) entry.getValue();
            if (key.equals("keyConfigurationUUID")) {
                cccdUuid = uuid;
                Log.d(logTag, "setUUID keyConfigurationUUID: " + uuid.toString());
            } else if (key.equals("keyServiceUUID")) {
                serviceUuid = uuid;
                Log.d(logTag, "setUUID keyServiceUUID: " + uuid.toString());
            } else if (key.equals("keyReadCharacteristicUUID")) {
                readUuid = uuid;
                Log.d(logTag, "setUUID keyReadCharacteristicUUID: " + uuid.toString());
            } else if (key.equals("keyWriteCharacteristicUUID")) {
                writeUuid = uuid;
                Log.d(logTag, "setUUID keyWriteCharacteristicUUID: " + uuid.toString());
            }
        }
    }

    private BaseListener listener = new BaseListener() {

    };


    /**
     * One callback object serves both the first connection and every stress-mode reconnect, so all
     * of them share this instance's fields.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(logTag,"onConnectionStateChange() called with: gatt = [" + gatt + "], status = [" + status + "], newState = [" + newState + "]");
            gatt.getDevice();
            // Service discovery starts here only in stress mode; otherwise discovery relies on
            // connectWithGatt.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(logTag, "mConnectListener == null");
                if (stress) {
                    BleDevice.this.gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(logTag, "onConnectionStateChange mIsStress:" + stress);
                if (stress) {
                    Log.i(logTag, "re connect time:" + reconnectCount);

                    // Dropping any pending timer keeps repeated disconnects from stacking several
                    // reconnects.
                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                    }
                    final Timer timer = new Timer();
                    reconnectTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs once, so it cancels itself to end its thread.
                            timer.cancel();
                            Log.w(logTag,"gatt null or device mismatch");
                            // Gives up after ten reconnects: runs with count 0 through 9 each
                            // reconnect and raise it, and the next run, at 10, resets it to 0,
                            // disables notifications and disconnects instead.
                            if (reconnectCount == 10) {
                                reconnectCount = 0;
                                disableNotifications();
                                disconnect();
                            } else {
                                // Both the stored GATT and the one passed to this callback are
                                // closed before a fresh connection replaces the field.
                                if (BleDevice.this.gatt != null) {
                                    BleDevice.this.gatt.close();
                                }
                                if (gatt != null) {
                                    gatt.close();
                                }
                                reconnectCount++;
                                // API 26 and later use the overload that also fixes the LE 1M PHY,
                                // matching connectGatt.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    BleDevice.this.gatt = bluetoothDevice.connectGatt(context,false, gattCallback, BluetoothDevice.TRANSPORT_LE,BluetoothDevice.PHY_LE_1M_MASK);
                                } else {
                                    BleDevice.this.gatt = bluetoothDevice.connectGatt(context,false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                                }
                            }
                        }
                    }, 1000);
                } else {
                    Log.i(logTag, "Disconnected from GATT server.");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(logTag,"onServicesDiscovered status:" + status);
            // On success the characteristics are searched; that search reports a failure itself if
            // no service has both characteristics.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                discoverCharacteristics(gatt);
            } else  {
                Log.e(logTag, "onServicesDiscovered received: " + status);
                serviceListener.onServiceConnectFail();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i(logTag,"onCharacteristicWrite: characteristic = ["+ characteristic.getUuid() +"], status = ["+status);
            // Status 13 is accepted as well as GATT_SUCCESS, the same test as in onWriteComplete.
            if (status == BluetoothGatt.GATT_SUCCESS || status == 13) {
                Log.i(logTag, "write success");
                handleWriteComplete(characteristic);
            } else {
                Log.w(logTag, "onCharacteristicWrite received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i(logTag,"onCharacteristicChanged: characteristic = ["+ characteristic.getUuid()+"]");
            // Values from any characteristic arrive here; handleReadData keeps only those from
            // readChar.
            handleReadData(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if(!notifyEnabled) return;
            Log.d(logTag,"onDescriptorWrite() called with: gatt = [" + gatt + "], descriptor = [" + descriptor + "], status = [" + status + "]");
            if(status== BluetoothGatt.GATT_SUCCESS) {
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                Log.v(logTag,"android.os.Build.MANUFACTURER: "+manufacturer+" "+model);
                // Device-specific setup: one manufacturer gets a fixed 20-byte packet size set on
                // the queue directly; two models request an MTU of 20; all others request high
                // connection priority and an MTU of 512. The requested MTU comes back through
                // onMtuChanged.
                if("Meizu".equals(manufacturer)){
                    commandQueue.setPacketSize(20);
                }else if("Xiaomi".equals(manufacturer) && "Mi-4c".equals(model)){
                    BleDevice.this.gatt.requestMtu(20);
                } else if("QiKU".equals(manufacturer) && "8692-M02".equals(model)){
                    BleDevice.this.gatt.requestMtu(20);
                } else {
                    BleDevice.this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    BleDevice.this.gatt.requestMtu(512);
                }
                // Blocks this callback thread for one second before reporting the connection.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Remembered so that disconnect can pass this device to the sink.
                lastDevice = device;
                setState(11);
                Log.i(logTag, "onDescriptorWrite");
                serviceListener.onServiceConnected();

            } else {
                Log.w(logTag, "onDescriptorWrite received:" + status);
                serviceListener.onServiceConnectFail();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d("mtu",
                    "onMtuChanged() called with: gatt = ["
                            + gatt
                            + "], mtu = ["
                            + mtu
                            + "], status = ["
                            + status
                            + "]");
            // Packet size is the MTU less 5, or 20 if the exchange failed; for example, an MTU of
            // 512 gives 507-byte packets.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = mtu - 5;
            } else {
                mtu = 20;
            }

            mtuSize = mtu;
            Log.v(logTag,"onMtuChanged: "+ mtuSize);
            // While the base class's mtuRunning is set, only mtuSize is recorded and the queue's
            // packet size is left unchanged.
            if(mtuRunning){
                Log.e(logTag,"onMtuChanged is running!");
            }else {
                commandQueue.setPacketSize(mtuSize);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            super.onServiceChanged(gatt);
        }
    };
    /**
     * Stays at 512 until onMtuChanged reports a value.
     */
    private int mtuSize = 512;

    /**
     * Same as the three-argument constructor with stress and encrypted both false.
     */
    public BleDevice(Context c) {
        this(c, false, false);
    }

    /**
     * Calls BluetoothGatt's non-public refresh method through reflection and returns its boolean
     * result; a null gatt or any exception during lookup or invocation gives false.
     */
    private boolean refreshGattCache(BluetoothGatt gatt){
        Log.i(logTag,"清理gatt缓存");
        if(gatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = gatt;
                Method localMethod = localBluetoothGatt.getClass()
                        .getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                    return bool;
                }
            }
            catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void startConnect(){
        super.startConnect();
        // The base class runs first; with no device there is nothing to connect to.
        if (device == null) {
            Log.e("ble","ble == null");
            return;
        }

        // Kept so that stress-mode reconnects can reuse this device.
        bluetoothDevice = device;
        connectGatt();
    }

    /**
     * Marks notifications as enabled so the coming descriptor write gets reported, sets state 12,
     * cancels any pending reconnect and opens a direct connection with autoConnect false. Results
     * arrive through gattCallback.
     */
    private void connectGatt() {
        Log.v(logTag, "connectBle");

        notifyEnabled = true;
        setState(12);
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }

        final String brand = Build.BRAND;

            connectAttempts = 0;

            if (Build.VERSION.SDK_INT >= 26) {
                // use new connect api on Android O
                gatt = bluetoothDevice
                        .connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE,BluetoothDevice.PHY_LE_1M_MASK);
            } else {
                gatt = bluetoothDevice
                        .connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
    }

    /**
     * The queue is created in the constructor, so it exists here.
     */
    public void setPacketSize(int size) {
        commandQueue.setPacketSize(size);
    }

    /** As onMtuChanged does: a packet is the MTU less 5 bytes. */
    @Override
    public void setMtu(int mtu) {
        // For example, setMtu(23) gives packets of 18 bytes.
        setPacketSize(mtu - 5);
    }

    @Override
    public void write(byte[] data) {
        Log.i(logTag, "ble write");
        // When the queue refuses the data, it is dropped and only logged. Sending starts when the
        // queue calls its WriteListener.
        if(!commandQueue.offer(data)){
            Log.i(logTag, "too much command, dump:" + data.toString());
        }
    }

    @Override
    public void flush(){
    }

    @Override
    public void disconnect() {
        Log.i(logTag, "disconnect!");
        BluetoothGatt g = gatt;
        if (g != null) {
            refreshGattCache(g);
            disableNotifications();
            g.disconnect();
            g.close();
            gatt = null;
        }

        // The sink is told even when there was no GATT. It gets the last connected device, or its
        // own device if none was recorded.
        DeviceSink dataSink = sink;
        if (dataSink != null) {
            BluetoothDevice last = lastDevice;
            dataSink.onDisconnected(last == null ? dataSink.getDevice() : last);
        }

    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException {
        Log.e(logTag, "buffer len:" + buffer.length + ";byteoffset:" + byteOffset + ";byteCount:" + byteCount);
        return readBuffer.read(buffer, byteOffset, byteCount);
    }

    @Override
    public int read() throws InterruptedException {
        Log.e(logTag, "read");
        byte[] singleByte = new byte[1];
        // The count returned by the read is not checked.
        read(singleByte, 0, 1);
        // Masking gives an unsigned value from 0 to 255; for example, byte -1 becomes 255.
        return ((int)singleByte[0])&0xFF;
    }

    /**
     * Gets the adapter from the system BluetoothManager and builds the buffer and queue. The
     * queue's WriteListener calls writeBuffer, which sends the first packet of a burst.
     */
    public BleDevice(Context c, boolean stress, boolean encrypted) {
        super(c, stress, encrypted);
        Log.i(logTag, "Create");
        this.reconnectCount = 0;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        this.readBuffer = new ReadBuffer();

        this.commandQueue = new CommandQueue(new WriteListener() {
            @Override
            public void onWritable() {
                Log.i(logTag,"writeCharacteristic 1");
                writeBuffer();
            }
        });
        servicesPrepared = false;
        connecting = false;
    }



    /**
     * notifyEnabled is cleared before the descriptor write, so the resulting onDescriptorWrite
     * callback is ignored. The read characteristic's CCCD gets the disable value and local
     * notification is turned off. For the write characteristic, only local notification is turned
     * off.
     */
    public void disableNotifications() {
        BluetoothGatt g = gatt;
        if (g != null) {
            BluetoothGattCharacteristic ch = readChar;
            if (ch != null) {
                Log.d(logTag,"read");
                notifyEnabled = false;
                BluetoothGattDescriptor descriptor = ch.getDescriptor(cccdUuid);
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
                g.setCharacteristicNotification(ch, false);
            }

            ch = writeChar;
            if (ch != null) {
                Log.d(logTag,"write");
                g.setCharacteristicNotification(ch, false);
            }
        }
    }

    /**
     * The write type is reset to default, local notification is turned on, and the enable value is
     * written to the descriptor; the result arrives in onDescriptorWrite.
     */
    private void enableNotifications(BluetoothGattCharacteristic ch, BluetoothGatt g) {
        Log.i(logTag, "enableCCC");
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        g.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(cccdUuid);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        Log.i(logTag,"enableCCC writeDescriptor");
        g.writeDescriptor(descriptor);

        // On the connectWithGatt path the connection is reported here after a one-second sleep on
        // the calling thread, with state 11.
        if (servicesPrepared) {
                Log.i(logTag,"sleep");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(logTag,"service connected");
                setState(11);
                serviceListener.onServiceConnected();

        }
    }

    /**
     * Only services whose UUID equals serviceUuid are searched; each matching characteristic is
     * stored in readChar or writeChar at once. The first service holding both enables
     * notifications on the read one and ends the search; if none does, the listener gets a connect
     * failure.
     */
    private void discoverCharacteristics(BluetoothGatt g) {
        List<BluetoothGattService> serviceList = g.getServices();

        for (BluetoothGattService service : serviceList) {
            Log.i(logTag,"service uuid:"+service.getUuid().toString());
            List<BluetoothGattCharacteristic> chLst = service.getCharacteristics();
            BluetoothGattCharacteristic foundRead = null;
            BluetoothGattCharacteristic foundWrite = null;

            if (service.getUuid().equals(serviceUuid)) {
                Log.e(logTag,"service.getUuid():"+service.getUuid());
                Log.e(logTag,"service"+serviceUuid);
                for (BluetoothGattCharacteristic ch : chLst) {
                    Log.i(logTag,"read characteristic uuid:"+ch.getUuid().toString());
                    UUID chUUID = ch.getUuid();
                    if (chUUID.equals(readUuid)) {
                        readChar = ch;
                        foundRead = ch;
                    } else if (chUUID.equals(writeUuid)) {
                        // Writes go without response, so completion relies on
                        // onCharacteristicWrite or onWriteComplete.
                        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        writeChar = ch;
                        foundWrite = ch;
                    }
                }
            }

            if (foundRead != null && foundWrite != null) {
                Log.i(logTag,"write fifo type:"+ writeChar.getWriteType());
                Log.i(logTag,"read fifo type:" + readChar.getWriteType());
                Log.i(logTag,"write fifi property:"+ writeChar.getProperties());
                Log.i(logTag,"read fifo property:"+ readChar.getProperties());

                enableNotifications(foundRead, g);
                return;
            }
        }

        serviceListener.onServiceConnectFail();
    }

    @Override
    public void connectWithGatt(HashMap uuidMap, BluetoothGatt g, ServiceConnector.ServiceConnectListener listener) {
        this.serviceListener =   listener;
        List<BluetoothGattService> serviceList = g.getServices();
        if (serviceList.isEmpty()) {
            this.serviceListener.onServiceConnectFail();
            return;
        }
        servicesPrepared =  true;
        gatt = g;
        setUuids(uuidMap);

        discoverCharacteristics(g);
    }

    @Override
    public void handleReadData(final BluetoothGattCharacteristic ch) {
        if (ch == readChar) {
            byte[] buffer = ch.getValue();
            readBuffer.reserve(buffer.length);
            readBuffer.put(buffer);
        }
    }

    /**
     * Takes the next packet from the queue and writes it; the following packet goes out from
     * handleWriteComplete, so only one write is pending at a time. With no GATT or write
     * characteristic, nothing is taken from the queue.
     */
    private void writeBuffer() {
        Log.v(logTag,"writeCharacteristic()");
        if (gatt != null && writeChar != null) {
            byte[] buffer = commandQueue.nextPacket();
            HexLog.dump(logTag, buffer);
            Log.e(logTag, "writeCharacteristic buffer.length:"+buffer.length);
            writeChar.setValue(buffer);
            gatt.writeCharacteristic(writeChar);
        } else {
            Log.v(logTag,"gatt == null");
        }
    }

    @Override
    public void onWriteComplete(BluetoothGatt gatt,
                                BluetoothGattCharacteristic characteristic, int status) {
        Log.i(logTag,"onCharacteristicWrite: characteristic = ["+ characteristic.getUuid() +"], status = ["+status);
        if (status == BluetoothGatt.GATT_SUCCESS || status == 13) {
            Log.i(logTag, "write success");
            handleWriteComplete(characteristic);
        } else {
            Log.w(logTag, "onCharacteristicWrite received: " + status);
        }
    }

    /**
     * After a write to writeChar completes, the queue is marked idle if it is empty; otherwise the
     * next packet is sent. Completions for other characteristics are ignored.
     */
    private void handleWriteComplete(BluetoothGattCharacteristic ch) {
        if (ch == writeChar) {
            if (commandQueue.isEmpty()) {
                commandQueue.markIdle();
            } else {
                Log.i(logTag,"writeCharacteristic 2");
                writeBuffer();
            }
        }
    }

    public interface Marker {
    }


}
