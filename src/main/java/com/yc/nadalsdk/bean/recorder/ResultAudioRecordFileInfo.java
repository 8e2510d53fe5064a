/*
 * Holds a recording-file listing: a count, a uid and the list of AudioRecordFile entries.
 */
package com.yc.nadalsdk.bean.recorder;

import java.util.List;

public class ResultAudioRecordFileInfo {
    private int count;
    private long uid;
    /**
     * The list starts null and the setter stores the reference it is given; count is set on its
     * own and is not derived from the list size.
     */
    private List<AudioRecordFile> audioRecordFiles;


    public ResultAudioRecordFileInfo() {
    }

    public List<AudioRecordFile> getAudioRecordFiles() {
        return audioRecordFiles;
    }

    public int getCount() {
        return count;
    }

    public long getUid() {
        return uid;
    }

    public void setAudioRecordFiles(List<AudioRecordFile> audioRecordFiles) {
        this.audioRecordFiles = audioRecordFiles;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
