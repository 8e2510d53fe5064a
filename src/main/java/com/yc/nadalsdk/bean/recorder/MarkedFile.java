/*
 * Mutable record of a marked file: a session id string and a long file size, null and 0 until set.
 */
package com.yc.nadalsdk.bean.recorder;

public class MarkedFile {
    private String sessionId;
    private long fileSize;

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
}
