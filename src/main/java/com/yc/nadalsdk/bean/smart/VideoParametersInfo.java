/*
 * Mutable video settings with width, height and frame rate as ints, all 0 until set and stored
 * without range checks.
 */
package com.yc.nadalsdk.bean.smart;

public class VideoParametersInfo {
    private int videoWidth;
    private int videoHeight;
    /**
     * A frame rate of 0 is also what an unset instance returns.
     */
    private int videoFrameRate;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }
}
