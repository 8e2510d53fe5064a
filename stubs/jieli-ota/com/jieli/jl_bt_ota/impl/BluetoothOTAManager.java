package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for JieLi's OTA SDK manager (main scope). The subclass carries the bytes: the manager
 * sends through sendDataToDevice and is handed the device's answers (onReceiveDeviceData) and the
 * link state (onBtDeviceConnection: 1 connected, 0 lost), which it passes on to the registered
 * callbacks. startOTA reads the firmware file the options name and sends it in frames
 * [4A 4C][cmd][length u16][payload]: 01 start (size u32, CRC32 u32), 02 blocks (offset u32 and at
 * most mtu bytes), 03 end. The device answers each with cmd | 0x80, a status byte (0 taken) and,
 * for a block, the offset it wants next. Progress is reported after each block and onStopOTA when
 * the device takes the end; a refusal, a lost link or no answer within timeoutMs ends it with
 * onError.
 */
public abstract class BluetoothOTAManager {
    private static final int ERROR_FILE = 0x1001, ERROR_TIMEOUT = 0x1002, ERROR_DISCONNECTED = 0x1003, ERROR_REFUSED = 0x1004;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "jl-ota-timer");
        t.setDaemon(true);
        return t;
    });

    private final List<BtEventCallback> callbacks = new CopyOnWriteArrayList<>();
    private BluetoothOTAConfigure option = BluetoothOTAConfigure.createDefault();
    private IUpgradeCallback upgrade;
    private byte[] image;
    private ScheduledFuture<?> timeout;

    public BluetoothOTAManager(Context context) {
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void configure(BluetoothOTAConfigure configure) {
        option = configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return option;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        callbacks.add(callback);
    }

    public synchronized boolean isOTA() {
        return upgrade != null;
    }

    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        for (BtEventCallback callback : callbacks) {
            callback.onConnection(device, status);
        }
        if (status == 0) {
            fail(ERROR_DISCONNECTED, "device disconnected");
        }
    }

    public void startOTA(IUpgradeCallback callback) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(option.getFirmwareFilePath()));
        } catch (IOException | RuntimeException e) {
            callback.onError(new BaseError(ERROR_FILE, "cannot read firmware file: " + e.getMessage()));
            return;
        }
        synchronized (this) {
            upgrade = callback;
            image = data;
        }
        callback.onStartOTA();
        CRC32 crc = new CRC32();
        crc.update(data);
        send(1, ByteBuffer.allocate(8).putInt(data.length).putInt((int) crc.getValue()).array());
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (data.length < 6 || data[0] != 0x4A || data[1] != 0x4C) {
            return;
        }
        int cmd = data[2] & 0x7F;
        IUpgradeCallback callback;
        byte[] firmware;
        synchronized (this) {
            callback = upgrade;
            firmware = image;
            if (callback == null) {
                return;
            }
            timeout.cancel(false);
        }
        if (data[5] != 0) {
            fail(ERROR_REFUSED, "device refused command " + cmd + " with status " + data[5]);
        } else if (cmd == 3) {
            synchronized (this) {
                upgrade = null;
            }
            callback.onStopOTA();
        } else {
            int offset = cmd == 2 ? ByteBuffer.wrap(data, 6, 4).getInt() : 0;
            if (cmd == 2) {
                callback.onProgress(0, 100f * offset / firmware.length);
            }
            if (offset < firmware.length) {
                byte[] block = Arrays.copyOfRange(firmware, offset, Math.min(firmware.length, offset + option.getMtu()));
                send(2, ByteBuffer.allocate(4 + block.length).putInt(offset).put(block).array());
            } else {
                send(3, new byte[0]);
            }
        }
    }

    /** Stops any upgrade and forgets the callbacks. */
    public void release() {
        synchronized (this) {
            upgrade = null;
            if (timeout != null) {
                timeout.cancel(false);
            }
        }
        callbacks.clear();
    }

    private void send(int cmd, byte[] payload) {
        synchronized (this) {
            timeout = TIMER.schedule(() -> fail(ERROR_TIMEOUT, "no answer from the device"), option.getTimeoutMs(), TimeUnit.MILLISECONDS);
        }
        byte[] frame = ByteBuffer.allocate(5 + payload.length).put((byte) 0x4A).put((byte) 0x4C).put((byte) cmd)
                .putShort((short) payload.length).put(payload).array();
        if (!sendDataToDevice(getConnectedDevice(), frame)) {
            fail(ERROR_DISCONNECTED, "cannot send to the device");
        }
    }

    private void fail(int code, String message) {
        IUpgradeCallback callback;
        synchronized (this) {
            callback = upgrade;
            upgrade = null;
            if (timeout != null) {
                timeout.cancel(false);
            }
        }
        if (callback != null) {
            callback.onError(new BaseError(code, message));
        }
    }
}
