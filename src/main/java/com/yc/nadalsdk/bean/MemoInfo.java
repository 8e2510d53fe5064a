/*
 * Holds a memo count and a content length as two ints, filled by the two-argument constructor or
 * by the setters.
 */
package com.yc.nadalsdk.bean;

/**
 * 备忘录信息
 */
public class MemoInfo {
    //数量
    private int count;
    //长度
    private int contentLength;

    /**
     * Leaves count and contentLength at 0.
     */
    public MemoInfo() {

    }

    public MemoInfo(int count,int contentLength) {
        this.count=count;
        this.contentLength=contentLength;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getCount() {
        return count;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
