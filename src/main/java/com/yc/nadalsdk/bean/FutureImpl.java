/*
 * Implements Future<Object> as a one-shot completion signal backed by a CountDownLatch with count
 * 1. Either setDone(true) or cancel opens the latch, and both get methods block until that
 * happens, then return null. Extra countDown calls on an open latch have no effect, so completion
 * happens once.
 */
package com.yc.nadalsdk.bean;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 文件传输的 Future：传输结束时 setDone(true)，结果为 null
 */
public class FutureImpl implements Future<Object> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile boolean cancelled;

    public void setDone(boolean isDone) {
        if (isDone) {
            done.countDown();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // cancelled becomes true only if the latch was still closed, so cancelling after
        // completion returns false; the latch opens in either case, which wakes any waiting get.
        cancelled = !isDone();
        done.countDown();
        return cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public Object get() throws InterruptedException {
        done.await();
        return null;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        // await returns false when the timeout passes first, and that case is turned into a
        // TimeoutException as the Future contract expects.
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return null;
    }
}
