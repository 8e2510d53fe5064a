/*
 * Pairs a file-sync session number with a status code, exposed through plain getters and setters
 * without validation.
 */
package com.yc.nadalsdk.bean.wifi.json;

public class FileSyncRequestJson {
    private long session;  // 随机数，即查找用的文件序号
    private int status;  //1：成功 0： 失败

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
