/*
 * Pairs a function type, 1 for blood pressure or 2 for blood sugar per the constants, with an
 * integer status.
 */
package com.yc.nadalsdk.bean;

public class HealthLabFunStatusInfo {
    public static final int FUN_BLOOD_PRESSURE = 1;
    public static final int FUN_BLOOD_SUGAR = 2;
    private int funType;
 
    private int funStatus;

    /**
     * This is the only constructor, so both values must be supplied; neither is checked.
     */
    public HealthLabFunStatusInfo(int funType, int funStatus) {
        this.funType = funType;
        this.funStatus = funStatus;
    }

    public int getFunStatus() {
        return funStatus;
    }

    public int getFunType() {
        return funType;
    }

    public void setFunStatus(int funStatus) {
        this.funStatus = funStatus;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }
}
