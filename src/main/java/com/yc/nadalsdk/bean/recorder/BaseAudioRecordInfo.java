/*
 * Mutable holder of a session id string.
 */
package com.yc.nadalsdk.bean.recorder;

public class BaseAudioRecordInfo {
    private String sessionId;

    /**
     * The no-argument form leaves sessionId null until setSessionId runs.
     */
    public BaseAudioRecordInfo() {
    }

    public BaseAudioRecordInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
