/*
 * Accepts a frame when its data holds at least the given number of bytes; with a minimum of 4, a
 * 3-byte frame is rejected.
 */
package com.rallero.ble.core.frame;

public class MinLengthFilter implements FrameFilter<Frame> {

    private final int mMinLength;

    public MinLengthFilter(int minLength) {
        mMinLength = minLength;
    }

    @Override
    public boolean accept(Frame frame) {
        return frame.getData().length >= mMinLength;
    }
}
