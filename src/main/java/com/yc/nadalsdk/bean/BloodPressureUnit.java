/*
 * Holds a single int unit type code, 0 until set; its values are not defined here.
 */
package com.yc.nadalsdk.bean;

public class BloodPressureUnit {
    private int unitType;

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }
}
