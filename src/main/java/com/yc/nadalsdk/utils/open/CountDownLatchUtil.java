package com.yc.nadalsdk.utils.open;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 请求等待应答：myWait 把一个 CountDownLatch 放进调用者的 List 并等待，直到 mySignal(同一 List)
 * 或超时（默认 3 秒）。超时时调用者的结果码保持 408。
 */
public class CountDownLatchUtil {
    public static final int DEFAULT_TIMEOUT_SECONDS = 3;
    private static final CountDownLatchUtil INSTANCE = new CountDownLatchUtil();
    private final Set<List> waiting = Collections.newSetFromMap(new IdentityHashMap<>());

    public static CountDownLatchUtil getInstance() {
        return INSTANCE;
    }

    public void myWait(List list) {
        myWait(list, DEFAULT_TIMEOUT_SECONDS);
    }

    public void myWait(List list, int seconds) {
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            list.add(latch);
            waiting.add(list);
        }
        try {
            latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void mySignal(List list) {
        for (Object latch : list) {
            ((CountDownLatch) latch).countDown();
        }
    }

    /** 唤醒所有等待者 */
    public synchronized void mySignal() {
        for (List list : waiting) {
            mySignal(list);
        }
    }

    public synchronized void removeCountDownLatch(List list) {
        list.clear();
        waiting.remove(list);
    }
}
