/*
 * Mutable sync request for a recording: session id, int start and end, a realSync flag and an int
 * file type.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestSyncAudioRecordFileInfo {
    private String sessionId;
    /**
     * start and end are plain ints; nothing checks that start is at or below end or that either is
     * non-negative.
     */
    private int start;
    private int end;
    /**
     * Defaults to false until setRealSync runs.
     */
    private boolean realSync;
    private int fileType;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean getRealSync() {
        return realSync;
    }

    public void setRealSync(boolean realSync) {
        this.realSync = realSync;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
