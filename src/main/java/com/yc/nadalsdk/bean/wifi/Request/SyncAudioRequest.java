/*
 * Describes one audio sync request: which recording it is (session and file_type), its scene, and
 * the byte range to send from start to end, all held as plain fields with accessors.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import formatter.ClockFormatter;

/**
 * Values are stored as given: no setter checks that file_type is 0 or 1 or that start is below
 * end, so callers keep them consistent.
 */
public class SyncAudioRequest {

    /**
     * 序列号(录音记录的时间)
     */
    private long session;

    /**
     * 录音记录文件类型
     * 0-通话录音
     * 1-翻译录音
     */
    private int file_type;

    /**
     * 场景
     */
    private int scene;
    /**
     * 从哪个位置开始传
     */
    private long start;

    /**
     * 传到哪个位置结束
     */
    private long end;

    public long getEnd() {
        return end;
    }

    public int getFile_type() {
        return file_type;
    }

    public int getScene() {
        return scene;
    }

    public long getSession() {
        return session;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public String toString() {
        // A new ClockFormatter renders the text form on each call.
        return new ClockFormatter().format(this);
    }
}
