/*
 * Mutable request carrying only a session id, null until set.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestDeleteMarkedFileInfo {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
