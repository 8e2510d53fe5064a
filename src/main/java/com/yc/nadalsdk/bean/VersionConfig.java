/*
 * Mutable record of a version check: the version string, an int size, an int check time and a
 * detected flag, all set independently.
 */
package com.yc.nadalsdk.bean;

public class VersionConfig {
    private String versionNumber;
    private int size;
    private int checkTime;
    /**
     * Defaults to false, just as size and checkTime default to 0, until their setters run.
     */
    private boolean detected;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(int checkTime) {
        this.checkTime = checkTime;
    }

    public boolean getDetected() {
        return detected;
    }

    public void setDetected(boolean detected) {
        this.detected = detected;
    }
}
