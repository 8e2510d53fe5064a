/*
 * Mutable description of a region plus a status: an int statue, a start point given by startX and
 * startY, and a width and height.
 */
package com.yc.nadalsdk.bean.smart;

public class PushStreamInfo {
    /**
     * Spelled statue, so its accessors are getStatue and setStatue.
     */
    private int statue;
    private int startX;
    private int startY;
    /**
     * No check rejects a zero or negative width or height.
     */
    private int width;
    private int height;

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
