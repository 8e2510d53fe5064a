/*
 * Process-wide busy flag that callers set and clear, plus a polling wait that blocks the calling
 * thread until the flag clears or a time limit passes; busy is volatile so a change made on one
 * thread is seen by a poller on another.
 */
package app.ble;

import com.yc.nadalsdk.log.LogUtils;

public class DeviceBusyGate {
    public static DeviceBusyGate instance;
    public final Object lock = new Object();
    public volatile boolean busy = false;

    public static synchronized DeviceBusyGate getInstance() {
        if (instance == null) {
            instance = new DeviceBusyGate();
        }
        return instance;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Polls every 50 ms and returns false once the flag is clear, or true if it is still busy
     * after maxWaitMs or on interrupt; maxWaitMs 0 returns true at once.
     */
    public boolean waitWhileBusy(long maxWaitMs){
        long stime = System.currentTimeMillis();
        while((System.currentTimeMillis()-stime)<maxWaitMs){
            if(isBusy()){
                LogUtils.i("设备忙，等待");
                try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return true; }
                continue;
            }
            return false;
        }
        return true;
    }

    public Object getLock() {
        return lock;
    }
}
