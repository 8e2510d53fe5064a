package com.rallero.ble.core.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import com.rallero.ble.core.BleLogger;
import com.rallero.ble.core.master.BleMaster;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Drives one BleMaster's connection from its own thread, one step per check: DISCONNECTED ->
 * connect, CONNECTED -> discoverServices, SERVICES_DISCOVERED -> config, CONFIG_SUCCESS ->
 * heartbeat every {@link #HEARTBEAT_INTERVAL_MS}. A failed step, or the link reported lost by
 * the GATT callback, is answered with disconnect, and the next check connects again. stop() waits
 * for the step in progress and then disconnects, which closes the GATT; after release() start()
 * does nothing.
 */
public class ConnectionWatchDog {

    private static final String TAG = "ConnectionWatchDog";

    static final long CHECK_INTERVAL_MS = 500;
    static final long HEARTBEAT_INTERVAL_MS = 5000;

    private final BleMaster mBleMaster;
    private ScheduledExecutorService mScheduler;
    private volatile boolean mLinkLost;
    private long mLastHeartbeat;
    private boolean mReleased;

    private final BluetoothGattCallback mLinkCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mLinkLost = true;
            }
        }
    };

    public ConnectionWatchDog(BleMaster bleMaster) {
        mBleMaster = bleMaster;
    }

    private void check() {
        try {
            BleMaster.StateName state = mBleMaster.getCurrentState();
            if (state == BleMaster.StateName.DISCONNECTED) {
                mLinkLost = false;
                mBleMaster.connect();
            } else if (mLinkLost) {
                BleLogger.w(TAG, "link lost");
                mBleMaster.disconnect();
            } else if (state == BleMaster.StateName.CONNECTED) {
                mBleMaster.discoverServices();
            } else if (state == BleMaster.StateName.SERVICES_DISCOVERED) {
                mBleMaster.config();
                mLastHeartbeat = System.currentTimeMillis();
            } else if (state == BleMaster.StateName.CONFIG_SUCCESS) {
                if (System.currentTimeMillis() - mLastHeartbeat >= HEARTBEAT_INTERVAL_MS) {
                    mLastHeartbeat = System.currentTimeMillis();
                    mBleMaster.heartbeat();
                }
            } else {
                mBleMaster.disconnect();
            }
        } catch (RuntimeException e) {
            // A throwing step must not end the scheduled checks.
            BleLogger.e(TAG, "check failed", e);
        }
    }

    public synchronized void start() {
        if (mReleased || mScheduler != null) return;
        mBleMaster.addGattCallback(mLinkCallback);
        mScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        });
        // The first check comes after one interval, once the BleMaster has its first state.
        mScheduler.scheduleWithFixedDelay(this::check, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        ScheduledExecutorService scheduler;
        synchronized (this) {
            scheduler = mScheduler;
            mScheduler = null;
        }
        if (scheduler == null) return;
        scheduler.shutdown();
        try {
            // connect, discovery and config wait up to 10 s for each GATT step.
            scheduler.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mBleMaster.removeGattCallback(mLinkCallback);
        mBleMaster.disconnect();
    }

    public void release() {
        synchronized (this) {
            mReleased = true;
        }
        stop();
    }
}
