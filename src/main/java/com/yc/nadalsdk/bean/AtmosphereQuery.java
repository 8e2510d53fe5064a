/*
 * Carries a pressure reading as an int pressure value, a separate int pressureDecimal value and an
 * int unit code; nothing here combines the two values or converts units.
 */
package com.yc.nadalsdk.bean;

public class AtmosphereQuery {
    private int pressure;
    private int unit;
    private int pressureDecimal;

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getPressureDecimal() {
        return pressureDecimal;
    }

    public void setPressureDecimal(int pressureDecimal) {
        this.pressureDecimal = pressureDecimal;
    }
}
