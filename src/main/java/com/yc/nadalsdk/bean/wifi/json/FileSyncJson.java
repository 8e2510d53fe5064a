/*
 * Describes one packet of a file transfer: its session, its offset and length within the file, and
 * whether it is the final packet.
 */
package com.yc.nadalsdk.bean.wifi.json;

/**
 * Offset and length are int while session is long, so packet positions and sizes are bounded by
 * the int range.
 */
public class FileSyncJson {
    private int last;   // 是否为文件最后一次传输，1，是最后一次传输
    private int length; // 分包数据长度
    private int offset; // 包数据在文件中的偏移位置
    private long session; // 随机数

    public int getLast() {
        return last;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public long getSession() {
        return session;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSession(long session) {
        this.session = session;
    }
}
