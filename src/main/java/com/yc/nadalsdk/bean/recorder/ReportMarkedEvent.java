/*
 * Reports one mark placed in a recording session: the session id, the mark's time offset and its
 * index, set together by the constructor or separately by setters.
 */
package com.yc.nadalsdk.bean.recorder;

public class ReportMarkedEvent {

    private String sessionId;
    /**
     * timeOffset and markIndex are both long, and this class fixes no unit for the offset.
     */
    private long timeOffset;
    private long markIndex;

    public ReportMarkedEvent() {

    }

    public ReportMarkedEvent(String sessionId, long timeOffset, long markIndex) {
        this.sessionId = sessionId;
        this.timeOffset = timeOffset;
        this.markIndex = markIndex;
    }

    public long getMarkIndex() {
        return markIndex;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setMarkIndex(long markIndex) {
        this.markIndex = markIndex;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
