package com.rallero.ble.core.frame;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queues the frames its filter accepts, in arrival order, for a command waiting on its replies.
 * {@link #nextResult()} waits {@link #DEFAULT_TIMEOUT_MS} for the next one and returns null when
 * none arrives in time.
 */
public class FrameCollector<T> {

    public static final int DEFAULT_TIMEOUT_MS = 3000;

    private final FrameFilter<T> mFrameFilter;
    private final LinkedBlockingQueue<T> mFrames = new LinkedBlockingQueue<>();

    public FrameCollector(FrameFilter<T> frameFilter) {
        mFrameFilter = frameFilter;
    }

    /**
     * 由 BleMaster / WsServer 在每一帧到达时调用；与 {@link FrameListener} 一样，null 过滤器接受所有帧。
     */
    public void processFrame(T frame) {
        if (mFrameFilter == null || mFrameFilter.accept(frame)) {
            mFrames.offer(frame);
        }
    }

    public T nextResult() throws InterruptedException {
        return nextResult(DEFAULT_TIMEOUT_MS);
    }

    public T nextResult(int timeoutMs) throws InterruptedException {
        return mFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
