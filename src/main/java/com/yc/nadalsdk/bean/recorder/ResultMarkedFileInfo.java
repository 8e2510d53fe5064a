/*
 * Holds a marked-file listing: a count, a uid and the MarkedFile list, mirroring the
 * recording-file result.
 */
package com.yc.nadalsdk.bean.recorder;

import java.util.List;

public class ResultMarkedFileInfo {
    private int count;
    private long uid;
    /**
     * The list starts null; count is kept separately and may differ from the list's size.
     */
    private List<MarkedFile> markedFiles;

    public ResultMarkedFileInfo() {
    }

    public int getCount() {
        return count;
    }

    public List<MarkedFile> getMarkedFiles() {
        return markedFiles;
    }

    public long getUid() {
        return uid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMarkedFiles(List<MarkedFile> markedFiles) {
        this.markedFiles = markedFiles;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
