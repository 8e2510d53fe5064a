/*
 * Mutable record of one audio recording file keyed by a session id string, with a long size and an
 * int file type, each set independently.
 */
package com.yc.nadalsdk.bean.recorder;

public class AudioRecordFile {
    private String sessionId;
    private long fileSize;
    private int fileType;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
