/*
 * Mutable result of deleting a recording: the session id and an int result code, for which this
 * class defines no meaning.
 */
package com.yc.nadalsdk.bean.recorder;

public class ResultDeleteAudioRecordFileInfo {
    private String sessionId;
    private int result;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
