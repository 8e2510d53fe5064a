package com.yc.nadalsdk.bean;

/**
 * Holds one path string, null until set and stored without normalisation.
 */
public class OfflineMapStoragePath {
    private String storagePath;

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }
}
