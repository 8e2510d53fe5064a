/*
 * Immutable pair fixed by the constructor, with no setters.
 */
package com.yc.nadalsdk.bean;

/**
 * 设备主动上报：type 为通知类型，data 为内容（数值或 bean）
 */
public class Notify {
    private int type;
    /**
     * Declared as Object, so a reader must know the type that goes with each type code before
     * casting. A number arrives boxed, such as an Integer, and a wrong cast throws
     * ClassCastException.
     */
    private Object data;

    public Notify(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
