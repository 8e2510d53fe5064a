/*
 * Holds a network-confirm flag and an int app upgrade status code; they start at false and 0 and
 * are stored without checks.
 */
package com.yc.nadalsdk.bean;

public class DownloadConfig {
    private boolean networkConfirm;
    private int appUpgradeStatus;

    public boolean getNetworkConfirm() {
        return networkConfirm;
    }

    public void setNetworkConfirm(boolean networkConfirm) {
        this.networkConfirm = networkConfirm;
    }

    public int getAppUpgradeStatus() {
        return appUpgradeStatus;
    }

    public void setAppUpgradeStatus(int appUpgradeStatus) {
        this.appUpgradeStatus = appUpgradeStatus;
    }
}
