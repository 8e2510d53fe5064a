/*
 * Mutable request naming a file in two ways, as a java.io.File and as separate name and absolute
 * path strings, plus an int file type. The setters do not keep file, fileName and absolutePath
 * consistent with one another.
 */
package com.yc.nadalsdk.bean.file;

import java.io.File;

public class SyncFileRequest {
    private int fileType;
    private File file;
    private String fileName;
    private String absolutePath;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
