/*
 * Records a menstrual flow level, 0 to 3 per the constants, together with an int timestamp.
 */
package com.yc.nadalsdk.bean;

public class MenstrualBloodBean {
    /**
     * 经血量小
     */
    public static final int BLOOD_LESS=1;

    /**
     * 经血量中
     */
    public static final int BLOOD_MEDIUM=2;

    /**
     * 经血量大
     */
    public static final int BLOOD_MORE=3;

    /**
     * 无经血
     */
    public static final int BLOOD_NONE=0;
    private int blood;
    private int timestamp;

    public int getBlood() {
        return blood;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Accepts any int. A new instance holds 0, which equals BLOOD_NONE.
     */
    public void setBlood(int blood) {
        this.blood = blood;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
