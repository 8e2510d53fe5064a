package com.yc.nadalsdk.bean;

/**
 * Holds one version name string, null until set.
 */
public class PackageHeader {
    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
