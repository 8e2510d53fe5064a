/*
 * Immutable pair of an int time and a float temperature, fixed at construction and exposed only
 * through getters.
 */
package com.yc.nadalsdk.bean;

public class TemperatureInfo {
    private int time;
    private float temperature;

    public TemperatureInfo(int time, float temperature) {
        this.time = time;
        this.temperature = temperature;
    }

    public int getTime() {
        return time;
    }

    public float getTemperature() {
        return temperature;
    }
}
