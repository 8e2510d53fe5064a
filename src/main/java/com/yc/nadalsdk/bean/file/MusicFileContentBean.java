/*
 * Mutable pairing of a java.io.File with a long CRC32 value; nothing here computes the checksum
 * from the file.
 */
package com.yc.nadalsdk.bean.file;

import java.io.File;

public class MusicFileContentBean {
    private File file;
    private long crc32;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getCrc32() {
        return crc32;
    }

    public void setCrc32(long crc32) {
        this.crc32 = crc32;
    }
}
