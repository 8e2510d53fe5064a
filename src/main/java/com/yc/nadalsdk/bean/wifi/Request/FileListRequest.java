/*
 * Carries a file-list request's three int fields through plain getters and setters with no checks;
 * start only matters when single is 1.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import formatter.ClockFormatter;

public class FileListRequest {
    private int single;  //0，多个文件信息  1，一个文件信息
    private int start; // 启始文件号（包含），single=1 时有效
    private int uid;

    public int getSingle() {
        return single;
    }

    public int getStart() {
        return start;
    }

    public int getUid() {
        return uid;
    }

    public void setSingle(int single) {
        this.single = single;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // The text form is built by a new ClockFormatter on each call.
        return new ClockFormatter().format(this);
    }
}
