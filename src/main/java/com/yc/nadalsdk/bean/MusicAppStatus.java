/*
 * Holds one int status, 0 until set.
 */
package com.yc.nadalsdk.bean;

public class MusicAppStatus {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
