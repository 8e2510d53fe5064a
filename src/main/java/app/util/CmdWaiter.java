package app.util;

import com.yc.nadalsdk.log.LogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CmdWaiter {
    public static CmdWaiter instance;
    public CountDownLatch latch;

    public static synchronized CmdWaiter getInstance() {
        if (instance == null) {
            instance = new CmdWaiter();
        }
        return instance;
    }

    public int getCount() {
        int count = 0;
        if (latch != null) {
            count = (int) latch.getCount();
        }
        LogUtils.i("countDownLatch count = " + count);
        return count;
    }

    public void countDown() {
        if (latch != null) {
            latch.countDown();
        }
    }

    public synchronized void await2() {
        try {
            latch = new CountDownLatch(1);
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.e("myCmdWait异常 e = " + e.getMessage());
        }
    }
}
