/*
 * Mutable delete request naming a recording by session id and int file type; these default to null
 * and 0.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestDeleteAudioRecordFileInfo {
    private String sessionId;
    private int fileType;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
