/*
 * Pairs a directory name string with a java.io.File. Holding the File does not create, open or
 * check its path.
 */
package com.yc.nadalsdk.bean;

import java.io.File;

public class OfflineMapFileInfo {
    /**
     * Both fields are independent and null until their setters are called.
     */
    private String deviceDirectoryName;
    /**
     * Only the File reference is kept; whether the path exists is never checked here.
     */
    private File phonefolderFile;

    public String getDeviceDirectoryName() {
        return deviceDirectoryName;
    }

    public void setDeviceDirectoryName(String deviceDirectoryName) {
        this.deviceDirectoryName = deviceDirectoryName;
    }

    public File getPhonefolderFile() {
        return phonefolderFile;
    }

    public void setPhonefolderFile(File phonefolderFile) {
        this.phonefolderFile = phonefolderFile;
    }
}
