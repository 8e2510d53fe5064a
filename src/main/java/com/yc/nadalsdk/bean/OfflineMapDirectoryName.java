/*
 * Holds a list of name-and-size pairs describing directories.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class OfflineMapDirectoryName {
    /**
     * Null until set. The setter keeps the caller's list reference, so later changes to that list
     * are visible here.
     */
    private List<DirectoryNameSize> directoryNameSizes;

    public List<DirectoryNameSize> getDirectoryNameSizes() {
        return directoryNameSizes;
    }

    public void setDirectoryNameSizes(List<DirectoryNameSize> directoryNameSizes) {
        this.directoryNameSizes = directoryNameSizes;
    }

    public static class DirectoryNameSize {
        /**
         * A long, so a size of 3000000000 fits here, although it would overflow an int field.
         */
        private long size;
        /**
         * Not checked for null or duplicates across entries in the list.
         */
        private String directoryName;

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getDirectoryName() {
            return directoryName;
        }

        public void setDirectoryName(String directoryName) {
            this.directoryName = directoryName;
        }
    }
}
