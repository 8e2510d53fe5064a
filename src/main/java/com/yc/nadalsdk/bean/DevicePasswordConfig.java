/*
 * Pairs an enable flag with a password string kept in memory as given; the class neither checks
 * nor transforms the password.
 */
package com.yc.nadalsdk.bean;

public class DevicePasswordConfig {
    private boolean enable;
    private String password;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
