/*
 * Holds a Wi-Fi state code with the network SSID and password.
 */
package com.yc.nadalsdk.bean.smart;

public class DeviceWiFiInfo {
    /** -1：失败，1：开启，2：未开启 */
    private int state;

    /**
     * Both strings stay null until they are set; a new object's state is 0, which is none of the
     * listed codes.
     */
    private String wiFiPassword;

    private String wiFiSSID;

    public int getState() {
        return state;
    }

    public String getWiFiPassword() {
        return wiFiPassword;
    }

    public String getWiFiSSID() {
        return wiFiSSID;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWiFiPassword(String wiFiPassword) {
        this.wiFiPassword = wiFiPassword;
    }

    public void setWiFiSSID(String wiFiSSID) {
        this.wiFiSSID = wiFiSSID;
    }

}
