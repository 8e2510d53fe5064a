/*
 * Immutable triple set by the constructor: an int folder flag, a file name to check and an old
 * name. isFolder is an int rather than a boolean, so any int can be passed.
 */
package com.yc.nadalsdk.bean.file;

public class MusicPlaylistDeleteBean {
    private int isFolder;
    private String checkFileName;
    private String oldName;

    public MusicPlaylistDeleteBean(int isFolder, String checkFileName, String oldName) {
        this.isFolder = isFolder;
        this.checkFileName = checkFileName;
        this.oldName = oldName;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public String getCheckFileName() {
        return checkFileName;
    }

    public String getOldName() {
        return oldName;
    }
}
