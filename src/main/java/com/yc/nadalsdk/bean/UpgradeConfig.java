/*
 * Mutable holder for a single version string, null until set.
 */
package com.yc.nadalsdk.bean;

public class UpgradeConfig {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
