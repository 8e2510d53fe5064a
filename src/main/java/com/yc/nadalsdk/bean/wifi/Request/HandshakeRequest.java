/*
 * Carries the two handshake values with plain accessors and no checks; token stays null and stamp
 * zero until their setters run.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import formatter.ClockFormatter;

public class HandshakeRequest {
    private long stamp;//手机系统时间戳
    private String token;//由用户唯一ID（即账号ID）计算出来的MD5值

    public long getStamp() {
        return stamp;
    }

    public String getToken() {
        return token;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Text form comes from a new ClockFormatter each call.
        return new ClockFormatter().format(this);
    }
}
