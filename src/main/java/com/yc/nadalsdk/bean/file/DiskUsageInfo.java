/*
 * Mutable pair of long free space and total size; longs hold values past the int limit, and
 * nothing keeps freeSpace at or below totalSize.
 */
package com.yc.nadalsdk.bean.file;

public class DiskUsageInfo {
    private long freeSpace;
    private long totalSize;

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
