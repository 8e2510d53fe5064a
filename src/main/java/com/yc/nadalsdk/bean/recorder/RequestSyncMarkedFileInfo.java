/*
 * Asks for a session's marked-file data between start and end, with the session id from the base
 * class and an isRealSync flag.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestSyncMarkedFileInfo extends BaseAudioRecordInfo{
    private long start;
    private long end;
    private boolean isRealSync;

    public long getEnd() {
        return end;
    }

    /**
     * The boolean getter is named getRealSync, not isRealSync.
     */
    public boolean getRealSync() {
        return isRealSync;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setRealSync(boolean realSync) {
        isRealSync = realSync;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
