/*
 * Bundles the three long values of a recording-file sync request, set through the constructor or
 * the setters; the snake_case getters and setters mirror the field names.
 */
package com.yc.nadalsdk.bean.recorder;

public class RequestAudioRecordFileInfo {

    private long uid;           // 中心对录音文件数据库文件的版本的标识
    private long start_session; // 同步录音文件的起始位置
    /**
     * With only_one = -1 only the file at start_session is requested; with 0, every file from
     * start_session to the end is requested.
     */
    private long only_one;      // -1 同步一个文件，0 同步到结尾的所有文件

    public RequestAudioRecordFileInfo() {

    }

    public RequestAudioRecordFileInfo(long uid, long start_session, long only_one) {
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
