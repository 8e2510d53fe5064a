package com.yc.nadalsdk.bean;

/**
 * Wraps one int status fixed at construction; there is no setter.
 */
public class ReplyDeviceContentStatus {
    private int status;

    public ReplyDeviceContentStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
