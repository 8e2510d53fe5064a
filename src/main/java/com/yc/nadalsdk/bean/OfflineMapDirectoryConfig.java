/*
 * Describes one directory with a checksum byte array, an int size and a name. All three are
 * independent, so none is computed from the others.
 */
package com.yc.nadalsdk.bean;

public class OfflineMapDirectoryConfig {
    /**
     * Stored by reference and null until set. The array length is not checked.
     */
    private byte[] directoryCrc32;
    /**
     * An int, so sizes above 2147483647 cannot be held here, unlike the long size in
     * OfflineMapDirectoryName.DirectoryNameSize.
     */
    private int fileSize;
    private String directoryName;

    public byte[] getDirectoryCrc32() {
        return directoryCrc32;
    }

    public void setDirectoryCrc32(byte[] directoryCrc32) {
        this.directoryCrc32 = directoryCrc32;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }
}
