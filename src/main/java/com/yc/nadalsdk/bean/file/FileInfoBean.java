/*
 * Mutable file record with an int state, a long size, a long CRC32 value, an int type and a name,
 * each set and read independently.
 */
package com.yc.nadalsdk.bean.file;

public class FileInfoBean {
    private int state;
    private long fileSize;
    /**
     * A long can hold the full unsigned 32-bit CRC range, 0 to 4294967295, which an int could not.
     */
    private long crc32;
    private int type;
    private String name;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCrc32() {
        return crc32;
    }

    public void setCrc32(long crc32) {
        this.crc32 = crc32;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
