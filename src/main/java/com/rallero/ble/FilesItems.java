/*
 * Holds two int counters named count and curr plus a list of FileItem entries.
 */
package com.rallero.ble;

import java.util.List;
import java.util.Objects;

public class FilesItems {

    public int count;
    public int curr;
    public List<FileItem> items;

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        FilesItems items = (FilesItems) o;
        return count == items.count &&
                curr == items.curr;
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, curr);
    }

    @Override
    public String toString() {
        return "FilesItems{" +
                "count=" + count +
                ", curr=" + curr +
                ", items=" + items +
                '}';
    }
}
