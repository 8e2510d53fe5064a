/*
 * Records one wear-detection reading as three ints: a timestamp, a work mode and a wearing state.
 * Mode codes 0 to 12 and state codes 0 and 1 are given as constants, but the setters and
 * constructor accept any int.
 */
package com.yc.nadalsdk.bean;

public class WearingStateInfo {

    /**
     * 离手检测信息
     */

    private int timestamp;
    /**
     * Meant to hold one of the WORK_MODE constants, though nothing here enforces that.
     */
    private int mode;
    /**
     * Meant to hold OFF_HAND or ON_HAND.
     */
    private int wearingState;

    public static final int WORK_MODE_NONE = 0;
    public static final int WORK_MODE_HR = 1;
    public static final int WORK_MODE_SPO2 = 2;
    public static final int WORK_MODE_SPO2_TIMER = 3;
    public static final int WORK_MODE_HRV = 4;
    public static final int WORK_MODE_STRESS = 5;
    public static final int WORK_MODE_WEAR = 6;
    public static final int WORK_MODE_FACTORY = 7;
    public static final int WORK_MODE_TEMPERATURE = 8;
    public static final int WORK_MODE_FPC_TEST = 9;
    public static final int WORK_MODE_ONE_KEY_TEST_HR_SPO2_PRESS = 10;
    public static final int WORK_MODE_EMOTION = 11;
    public static final int WORK_MODE_BP = 12;

    public static final int OFF_HAND = 0;
    public static final int ON_HAND = 1;

    public int getMode() {
        return mode;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getWearingState() {
        return wearingState;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setWearingState(int wearingState) {
        this.wearingState = wearingState;
    }

    /**
     * Leaves all three fields at 0, which reads as WORK_MODE_NONE and OFF_HAND.
     */
    public WearingStateInfo(){

    }
    /**
     * All three parameters are int, so passing them in the wrong order still compiles.
     */
    public WearingStateInfo(int timestamp,int mode,int wearingState){
        this.timestamp = timestamp;
        this.mode = mode;
        this.wearingState = wearingState;
    }
}
