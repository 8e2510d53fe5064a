/*
 * Holds Bluetooth state under the Bt3 names: three int codes for the switch, paired and connect
 * states, plus an address and a name as strings. Fields are plain mutable values with no setter
 * checks, so the ints start at 0 and the strings at null until filled.
 */
package com.yc.nadalsdk.bean;

public class DeviceBt3StateInfo {
    private int deviceBtSwitch;
    private int deviceBtPairedState;
    private int deviceBtConnectState;
    /**
     * The address and name are kept as strings in whatever form the caller sets; no format is
     * parsed or checked.
     */
    private String deviceAddressBt3;
    private String deviceNameBt3;

    public int getDeviceBtSwitch() {
        return deviceBtSwitch;
    }

    public void setDeviceBtSwitch(int deviceBtSwitch) {
        this.deviceBtSwitch = deviceBtSwitch;
    }

    public int getDeviceBtPairedState() {
        return deviceBtPairedState;
    }

    public void setDeviceBtPairedState(int deviceBtPairedState) {
        this.deviceBtPairedState = deviceBtPairedState;
    }

    public int getDeviceBtConnectState() {
        return deviceBtConnectState;
    }

    public void setDeviceBtConnectState(int deviceBtConnectState) {
        this.deviceBtConnectState = deviceBtConnectState;
    }

    public String getDeviceAddressBt3() {
        return deviceAddressBt3;
    }

    public void setDeviceAddressBt3(String deviceAddressBt3) {
        this.deviceAddressBt3 = deviceAddressBt3;
    }

    public String getDeviceNameBt3() {
        return deviceNameBt3;
    }

    public void setDeviceNameBt3(String deviceNameBt3) {
        this.deviceNameBt3 = deviceNameBt3;
    }
}
