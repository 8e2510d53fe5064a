/*
 * Holds one snapshot of raw health readings with a timestamp and a test state, exposed through
 * plain getters and setters. No field is computed, scaled or range-checked here, so the units
 * noted on the fields must be applied by whoever reads the values. Every numeric field starts at
 * 0, which cannot be told apart from a real zero reading.
 */
package com.yc.nadalsdk.bean;

public class DeviceHealthDataInfo {
    /**
     * 日期时间戳，精确到秒钟
     */
    private int timestamp;

    /**
     * 人体体温原始值 0.1摄氏度
     */
    private float bodyTemperature;

    /**
     * 心率原始值次/分钟
     */
    private int heartRateValue;

    /**
     * 血压值，高压mmHg
     */
    private int systolicPressure;

    /**
     * 血压值，低压mmHg
     */
    private int diastolicPressure;

    /**
     * 血氧原始值,百分比%
     */
    private int bloodOxygenValue;

    /**
     * 心电原始值
     */
    private int ecgValue;

    /**
     * hrv原始值
     */
    private int hrvValue;
    /**
     * 情绪原始值
     */
    private int moodValue;
    /**
     * 压力原始值
     */
    private int stressValue;

    /**
     * 检测状态 0：未检测，1：检测中，2：检测结束
     */
    private int testState;

    /**
     * Seconds held in a signed int, so the largest value that fits is 2147483647.
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Returned unscaled: at the 0.1 °C unit in the field note, a raw 365 means 36.5 °C.
     */
    public float getBodyTemperature() {
        return bodyTemperature;
    }

    public int getHeartRateValue() {
        return heartRateValue;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    /**
     * A fresh instance returns 0, the not-tested state, until setTestState is called.
     */
    public int getTestState() {
        return testState;
    }

    public int getBloodOxygenValue() {
        return bloodOxygenValue;
    }

    public int getEcgValue() {
        return ecgValue;
    }

    public int getHrvValue() {
        return hrvValue;
    }

    public int getMoodValue() {
        return moodValue;
    }

    public int getStressValue() {
        return stressValue;
    }

    public void setBloodOxygenValue(int bloodOxygenValue) {
        this.bloodOxygenValue = bloodOxygenValue;
    }

    /**
     * Stores the raw value as given; no conversion to degrees happens here.
     */
    public void setBodyTemperature(float bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public void setEcgValue(int ecgValue) {
        this.ecgValue = ecgValue;
    }

    public void setHeartRateValue(int heartRateValue) {
        this.heartRateValue = heartRateValue;
    }

    public void setHrvValue(int hrvValue) {
        this.hrvValue = hrvValue;
    }

    public void setMoodValue(int moodValue) {
        this.moodValue = moodValue;
    }

    public void setStressValue(int stressValue) {
        this.stressValue = stressValue;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    /**
     * Any int is accepted, including values outside the three documented states.
     */
    public void setTestState(int testState) {
        this.testState = testState;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
