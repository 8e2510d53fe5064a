/*
 * Holds the session and status returned for an audio sync, with plain getters and setters and no
 * validation.
 */
package com.yc.nadalsdk.bean.wifi.result;

public class SyncAudioResult {

    private long session;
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
