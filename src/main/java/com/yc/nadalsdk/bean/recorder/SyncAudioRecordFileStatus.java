/*
 * Reports a status code for a recording file in a session, with the session id held by the base
 * class.
 */
package com.yc.nadalsdk.bean.recorder;

public class SyncAudioRecordFileStatus extends BaseAudioRecordInfo{
    private int fileStatus;

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }
}
