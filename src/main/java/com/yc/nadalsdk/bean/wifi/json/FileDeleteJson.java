/*
 * Holds the session and status of a file-delete message, with plain getters and setters and no
 * toString override.
 */
package com.yc.nadalsdk.bean.wifi.json;

public class FileDeleteJson {
    private long session;  // 随机数
    private int status;

    public long getSession() {
        return session;
    }

    public int getStatus() {
        return status;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
