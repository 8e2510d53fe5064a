/*
 * Immutable description of a file: an int type, a long size and a name, all fixed by the
 * constructor and exposed only through getters.
 */
package com.yc.nadalsdk.bean.file;

public class FileInfoBase {
    private int fileType;
    private long fileSize;
    private String fileName;

    public FileInfoBase(int fileType, long fileSize, String fileName) {
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }
}
