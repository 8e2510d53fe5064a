/*
 * Mutable holder for one file name, null until set.
 */
package com.yc.nadalsdk.bean.file;

public class FileInfoRequest {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
