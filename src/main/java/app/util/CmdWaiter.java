/*
 * Process-wide latch holder for a command reply: the caller installs latch before sending, a reply
 * handler calls countDown, and await2 blocks for up to three seconds.
 */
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

    /** 等待发送前准备好的 latch：应答可能在开始等待之前就已到达 */
    public synchronized void await2() {
        try {
            // Needs latch to be set beforehand, or this throws NullPointerException. It returns at
            // once when the count is already zero, and otherwise after the release or the timeout.
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.e("myCmdWait异常 e = " + e.getMessage());
        }
    }
}
