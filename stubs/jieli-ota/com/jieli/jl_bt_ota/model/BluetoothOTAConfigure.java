package com.jieli.jl_bt_ota.model;

/**
 * Stand-in for JieLi's OTA SDK (main scope): the options of an upgrade. The manager reads the
 * firmware file, the block size (mtu) and how long it waits for each answer (timeoutMs); the link
 * options are the caller's business and are only kept.
 */
public class BluetoothOTAConfigure {
    private boolean useReconnect, needChangeMtu, useAuthDevice;
    private int priority, bleIntervalMs;
    private int timeoutMs = 3000;
    private int mtu = 20;
    private String firmwareFilePath;

    public static BluetoothOTAConfigure createDefault() {
        return new BluetoothOTAConfigure();
    }

    public void setUseReconnect(boolean useReconnect) {
        this.useReconnect = useReconnect;
    }

    public void setNeedChangeMtu(boolean needChangeMtu) {
        this.needChangeMtu = needChangeMtu;
    }

    public void setUseAuthDevice(boolean useAuthDevice) {
        this.useAuthDevice = useAuthDevice;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setBleIntervalMs(int bleIntervalMs) {
        this.bleIntervalMs = bleIntervalMs;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }
}
