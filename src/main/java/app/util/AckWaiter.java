/*
 * Process-wide one-shot acknowledgement wait: await3 blocks the caller for up to three seconds on
 * a latch with count one, and countDown releases it. Both methods create the latch under lock if
 * it is absent, so a countDown that arrives before the wait pre-releases it and await3 then
 * returns at once.
 */
package app.util;

import com.yc.nadalsdk.log.LogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AckWaiter {
    public static AckWaiter instance;
    public volatile CountDownLatch latch;
    private final Object lock = new Object();

    public static synchronized AckWaiter getInstance(){
        if(instance ==null){
            instance = new AckWaiter();
        }
        return instance;
    }

    public int getCount() {
        int count = 0;
        if (latch != null) {
            count = (int) latch.getCount();
        }
        LogUtils.i("countDownLatch count =" + count);
        return count;
    }

    public void countDown() {
        synchronized (lock) {
            if (latch == null) {
                latch = new CountDownLatch(1);
            }
            latch.countDown();
        }
    }

    public synchronized void await3() {
        CountDownLatch current;
        synchronized (lock) {
            if (latch == null) {
                latch = new CountDownLatch(1);
            }
            current = latch;
        }
        try {
            current.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            synchronized (lock) {
                // Cleared after every wait, including a timeout or an interruption, so each wait
                // uses up at most one signal and the next wait starts on a fresh latch.
                latch = null;
            }
        }
    }
}
