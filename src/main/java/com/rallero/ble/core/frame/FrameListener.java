/*
 * Base class for frame consumers: processFrame applies the optional filter and forwards only
 * accepted frames to the subclass's onFrame.
 */
package com.rallero.ble.core.frame;

public abstract class FrameListener<T> {

    private final FrameFilter<T> frameFilter;

    public FrameListener(FrameFilter<T> frameFilter) {
        this.frameFilter = frameFilter;
    }

    /**
     * 由 BleMaster 在每一次帧生成后调用；先经 {@link FrameFilter} 过滤，
     * 通过后才回调 {@link #onFrame}。
     */
    public final void processFrame(T frame) {
        // A null filter accepts every frame.
        if (frameFilter != null && !frameFilter.accept(frame)) {
            return;
        }
        onFrame(frame);
    }

    public abstract void onFrame(T frame);
}
