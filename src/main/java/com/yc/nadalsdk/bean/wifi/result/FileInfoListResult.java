/*
 * Holds a list of audio file info beans together with a count and a uid, all set and read through
 * plain accessors.
 */
package com.yc.nadalsdk.bean.wifi.result;

import java.util.List;

public class FileInfoListResult {

    /**
     * count is stored separately from the list, so nothing here ties it to
     * audioRecordFiles.size(); the list also stays null until set.
     */
    private int count;
    private long uid;
    private List<AudioFileInfoBean> audioRecordFiles;

    public List<AudioFileInfoBean> getAudioRecordFiles() {
        return audioRecordFiles;
    }

    public int getCount() {
        return count;
    }

    public long getUid() {
        return uid;
    }

    public void setAudioRecordFiles(List<AudioFileInfoBean> audioRecordFiles) {
        this.audioRecordFiles = audioRecordFiles;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
