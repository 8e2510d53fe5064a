/*
 * Keeps at most one BleMaster per device address in a process-wide singleton, creating masters on
 * demand and releasing them on removal. Every add or remove that changes the map is reported to
 * registered listeners on the main thread. For removals, the report comes after release. The
 * service UUID used for new masters is a shared static value that setBleServiceUuid can change.
 */
package com.rallero.ble;

import android.os.Handler;
import android.os.Looper;

import com.rallero.ble.core.master.BleMaster;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleMasterManager {

    /**
     * Read each time a master is created, so a new UUID affects only masters created afterwards;
     * volatile so a write is seen by any thread.
     */
    private static volatile UUID BLE_SERVICE_UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");

    /**
     * ConcurrentHashMap lets add and remove run without the instance lock.
     */
    private final ConcurrentHashMap<String, BleMaster> bleMasters;
    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop is iterating.
     */
    private final List<BleMasterListener> listeners;
    private final Handler mainThreadHandler;

    private BleMasterManager() {
        bleMasters = new ConcurrentHashMap<>();
        listeners = new CopyOnWriteArrayList<>();
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static BleMasterManager getInstance() {
        return BleMasterManager.SingletonHolder.INSTANCE;
    }

    /**
     * Posts to the main looper, so listeners run later on the main thread, not inside the caller's
     * call.
     */
    private void notifyAdded(String address, BleMaster bleMaster) {
        mainThreadHandler.post(() -> {
            for (BleMasterListener listener : listeners) {
                listener.onAdded(address, bleMaster);
            }
        });
    }

    private void notifyRemoved(String address, BleMaster bleMaster) {
        mainThreadHandler.post(() -> {
            for (BleMasterListener listener : listeners) {
                listener.onRemoved(address, bleMaster);
            }
        });
    }

    public BleMaster addBleMaster(String address) {
        // Set inside compute only when a new master is built, so the notification can happen
        // outside the atomic compute; two calls with the same address return the same master, and
        // only the first triggers onAdded.
        boolean[] changed = {false};

        // BleLib.getApplication must already be set, which BleInitializer does at startup.
        BleMaster master = bleMasters.compute(address, (k, v) -> {
            if (v == null) {
                changed[0] = true;
                return new BleMaster(BleLib.getApplication(), k, BLE_SERVICE_UUID);
            }
            return v;
        });

        if (changed[0]) {
            notifyAdded(address, master);
        }

        return master;
    }

    public void addListener(BleMasterListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Each master leaves the map before it is released, and listeners hear of it afterwards.
     */
    public synchronized void clear() {
        Iterator<Map.Entry<String, BleMaster>> it = bleMasters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BleMaster> entry = it.next();
            BleMaster m = entry.getValue();
            // The two-argument remove succeeds only if the key still maps to this same master, so
            // a master removed concurrently by removeBleMaster is not released or reported twice.
            if (bleMasters.remove(entry.getKey(), m)) {
                m.release();
                notifyRemoved(entry.getKey(), m);
            }
        }
    }

    public synchronized BleMaster getBleMaster(String address) {
        return bleMasters.get(address);
    }

    /**
     * Does nothing when no master is stored for the address.
     */
    public void removeBleMaster(String address) {
        BleMaster m = bleMasters.remove(address);
        if (m != null) {
            m.release();
            notifyRemoved(address, m);
        }
    }

    public void removeListener(BleMasterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Gets or creates the master for addr first, then removes, releases and reports every other
     * master; the retained one is returned and, if new, is reported through onAdded.
     */
    public synchronized BleMaster retainAndClearOthers(String addr) {
        BleMaster result = addBleMaster(addr);

        Iterator<Map.Entry<String, BleMaster>> it = bleMasters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BleMaster> entry = it.next();
            if (!Objects.equals(entry.getKey(), addr)) {
                BleMaster m = entry.getValue();
                if (bleMasters.remove(entry.getKey(), m)) {
                    m.release();
                    notifyRemoved(entry.getKey(), m);
                }
            }
        }

        return result;
    }

    /**
     * Changes the UUID shared by the whole class, not just this instance.
     */
    public synchronized void setBleServiceUuid(UUID uuid) {
        BLE_SERVICE_UUID = uuid;
    }

    public interface BleMasterListener {
        void onAdded(String address, BleMaster master);

        void onRemoved(String address, BleMaster master);
    }

    /**
     * The JVM creates INSTANCE once, on the first getInstance call, and class initialization makes
     * that thread-safe.
     */
    private static class SingletonHolder {
        private static final BleMasterManager INSTANCE = new BleMasterManager();
    }
}
