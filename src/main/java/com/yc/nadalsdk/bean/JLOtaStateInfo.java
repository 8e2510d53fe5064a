/*
 * Pairs an int state with a version string; otaState starts at 0 and version at null.
 */
package com.yc.nadalsdk.bean;

public class JLOtaStateInfo {
    private int otaState;
    private String version;

    public int getOtaState() {
        return otaState;
    }

    public void setOtaState(int otaState) {
        this.otaState = otaState;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
