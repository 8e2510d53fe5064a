/*
 * Holds a file request's int scene and long session number, set and read through plain accessors
 * with no validation.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import formatter.ClockFormatter;

public class FileRequest {
    private int  scene;
    // 随机数，即查找用的文件序号
    private long  session;

    public int getScene() {
        return scene;
    }

    public long getSession() {
        return session;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSession(long session) {
        this.session = session;
    }

    @Override
    public String toString() {
        // A new ClockFormatter builds the text form on every call.
        return new ClockFormatter().format(this);
    }
}
