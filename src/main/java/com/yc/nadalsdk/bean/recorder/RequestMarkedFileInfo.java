/*
 * Has the same three-field shape as the recording-file request, but for marked files: a uid, a
 * start_session position and an only_one mode, all longs.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestMarkedFileInfo {
    private long uid;
    private long start_session;
    private long only_one;


    /**
     * The empty constructor leaves uid, start_session and only_one at zero for the setters to
     * fill.
     */
    public RequestMarkedFileInfo() {

    }

    public RequestMarkedFileInfo(long uid, long start_session, long only_one) {
        this.uid = uid;
        this.start_session = start_session;
        this.only_one = only_one;
    }

    public long getOnly_one() {
        return only_one;
    }

    public long getStart_session() {
        return start_session;
    }

    public long getUid() {
        return uid;
    }

    public void setOnly_one(long only_one) {
        this.only_one = only_one;
    }

    public void setStart_session(long start_session) {
        this.start_session = start_session;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
