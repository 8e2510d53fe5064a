/*
 * Groups a status snapshot of the glasses: video parameters, a direction, a duration in minutes, a
 * state code and the storage figures in a nested GlassesStoreInfo.
 */
package com.yc.nadalsdk.bean.smart;

public class GlassesInfo {
    /**
     * The two nested objects start null, so callers must check them before reading their fields.
     */
    private VideoParametersInfo videoParametersInfo;
    private int direction;
    /**
     * A duration of 90 means an hour and a half.
     */
    private int duration;//分钟
    private int state;
    private GlassesStoreInfo glassesStoreInfo;

    public int getDirection() {
        return direction;
    }

    public int getDuration() {
        return duration;
    }

    public GlassesStoreInfo getGlassesStoreInfo() {
        return glassesStoreInfo;
    }

    public int getState() {
        return state;
    }

    public VideoParametersInfo getVideoParametersInfo() {
        return videoParametersInfo;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGlassesStoreInfo(GlassesStoreInfo glassesStoreInfo) {
        this.glassesStoreInfo = glassesStoreInfo;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVideoParametersInfo(VideoParametersInfo videoParametersInfo) {
        this.videoParametersInfo = videoParametersInfo;
    }
}
