/*
 * Value holder for one file entry, compared and hashed by all three of its public fields.
 */
package com.rallero.ble;

import java.util.Objects;

public class FileItem {

    public int sessionId;
    public int size;
    public short scene;

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        FileItem item = (FileItem) o;
        return sessionId == item.sessionId &&
                size == item.size &&
                scene == item.scene;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, size, scene);
    }

    @Override
    public String toString() {
        return "FileItem{" +
                "sessionId=" + sessionId +
                ", size=" + size +
                ", scene=" + scene +
                '}';
    }
}
