/*
 * Holds a file-delete result's session and status; the constants name two status values that
 * callers can compare against.
 */
package com.yc.nadalsdk.bean.wifi.result;

public class FileDeleteResult {

    /**
     * Success is 0 and a missing file is 8; other status values have no named constant here.
     */
    public static final int DELETE_SUCCESS = 0;
    public static final int FILE_NOT_EXIST = 8;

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
