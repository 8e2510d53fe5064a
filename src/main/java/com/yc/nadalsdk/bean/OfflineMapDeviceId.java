package com.yc.nadalsdk.bean;

/**
 * Holds a byte array by reference, null until set, with no length check.
 */
public class OfflineMapDeviceId {
    private byte[] deviceId;

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }
}
