/*
 * Reports the recording storage on the device: total and free space in MB, how many minutes of
 * recording still fit, and a flag for whether any free space remains.
 */
package com.yc.nadalsdk.bean.recorder;

/**
 * 手表端录音存储空间的信息
 */
public class DeviceStorageInfo {

    /**
     * HAS_FREE_SPACE (0) and NO_FREE_SPACE (1) are the values meant for freeSizeState; a
     * default-built object reads as HAS_FREE_SPACE because int fields start at zero.
     */
    public final static int HAS_FREE_SPACE = 0;

    public final static int NO_FREE_SPACE = 1;

    private long total;                 // Total storage (unit: MB)

    private long free;                  // Remaining storage (unit: MB)

    private long recSizePs;             // Storage potential (unit: min)

    private int freeSizeState;

    public DeviceStorageInfo() {
    }

    public DeviceStorageInfo(long total, long free, long recSizePs, int freeSizeState) {
        this.total = total;
        this.free = free;
        this.recSizePs = recSizePs;
        this.freeSizeState = freeSizeState;
    }

    public long getFree() {
        return free;
    }

    public int getFreeSizeState() {
        return freeSizeState;
    }

    public long getRecSizePs() {
        return recSizePs;
    }

    public long getTotal() {
        return total;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public void setFreeSizeState(int freeSizeState) {
        this.freeSizeState = freeSizeState;
    }

    public void setRecSizePs(long recSizePs) {
        this.recSizePs = recSizePs;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
