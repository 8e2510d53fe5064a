/*
 * Reports whether starting a stream push succeeded and the IP address involved; there is no empty
 * constructor, so both values must be given at creation.
 */
package com.yc.nadalsdk.bean.smart;

public class PushStreamInfoResult {
    private boolean isSuccess;
    private String ip;

    public PushStreamInfoResult(boolean isSuccess, String ip) {
        this.isSuccess = isSuccess;
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
