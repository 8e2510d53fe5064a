/*
 * Holds one per-minute record of activity and health metrics with a timestamp in seconds. Every
 * field is a raw value moved in and out by plain accessors, with no conversion, validation or
 * derived value. The units and scaling in the field notes are therefore the caller's job. Unset
 * fields stay 0, or 0.0 for the one float field, which looks the same as a genuine zero reading.
 * MotionFrame.Content in this package has the same metric fields but no timestamp.
 */
package com.yc.nadalsdk.bean;

public class MotionCurrentMinute {
    /**
     * 时间戳,精确到秒
     */
    private int timesStamp;
    /**
     * 步数
     */
    private int step;
    /**
     * 卡路里
     */
    private int calorie;
    /**
     * 距离 单位：米
     */
    private int distance;
    /**
     * 平均心率 单位：bpm
     */
    private int heartRateAvg;
    /**
     * 最小心率 单位：bpm
     */
    private int heartRateMin;
    /**
     * 最大心率 单位：bpm
     */
    private int heartRateMax;
    /**
     * 血氧值 单位：%
     */
    private int bloodOxygen;
    /**
     * 高压值 单位：mmHg
     */
    private int systolicPressure;
    /**
     * 低压值 单位：mmHg
     */
    private int diastolicPressure;
    /**
     * 心率值 单位：bpm
     */
    private int dynamicHeartRate;
    /**
     * hrv值
     */
    private int hrvValue;
    /**
     * 血糖值 单位：mmol/L
     */
    private float bloodSugarValue;
    /**
     * 静息心率 单位：bpm
     */
    private int restingHeartRate;
    /**
     * 静息心率版本2 单位：bpm
     */
    private int restingHeartRateV2;

    /**
     * Third resting heart rate field, kept beside the other two. This class does not choose which
     * one callers should read and does not check that they agree.
     */
    private int restingHeartRateV3;

    /**
     * 情绪 单位：分
     * 要除以10
     */
    private int emotionStatus;
    /**
     * 高运动pai值
     */
    private int highPai;
    /**
     * 中运动pai值
     */
    private int mediumPai;
    /**
     * 低运动pai值
     */
    private int lowPai;
    /**
     * 高运动pai时长 单位：min
     */
    private int highPaiDuration;
    /**
     * 中运动pai时长
     */
    private int mediumPaiDuration;
    /**
     * 低运动pai时长
     */
    private int lowPaiDuration;

    /**
     * No unit is stated for this value; it is stored and returned unchanged.
     */
    private int height;

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    /**
     * Blood sugar is the only float metric; every other metric here is an int.
     */
    public float getBloodSugarValue() {
        return bloodSugarValue;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    /**
     * Whole metres only, since the type is int.
     */
    public int getDistance() {
        return distance;
    }

    public int getDynamicHeartRate() {
        return dynamicHeartRate;
    }

    /**
     * The raw score must be divided by 10 on read: a stored 75 means 7.5.
     */
    public int getEmotionStatus() {
        return emotionStatus;
    }

    /**
     * Average, minimum and maximum are separate fields, and nothing here enforces min <= avg <=
     * max.
     */
    public int getHeartRateAvg() {
        return heartRateAvg;
    }

    public int getHeartRateMax() {
        return heartRateMax;
    }

    public int getHeartRateMin() {
        return heartRateMin;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The three PAI levels and their three durations are six independent fields; no total is
     * computed here.
     */
    public int getHighPai() {
        return highPai;
    }

    public int getHighPaiDuration() {
        return highPaiDuration;
    }

    public int getHrvValue() {
        return hrvValue;
    }

    public int getLowPai() {
        return lowPai;
    }

    public int getLowPaiDuration() {
        return lowPaiDuration;
    }

    public int getMediumPai() {
        return mediumPai;
    }

    public int getMediumPaiDuration() {
        return mediumPaiDuration;
    }

    public int getRestingHeartRate() {
        return restingHeartRate;
    }

    /**
     * Second resting heart rate variant. All three variants are independent and may hold different
     * values for the same minute.
     */
    public int getRestingHeartRateV2() {
        return restingHeartRateV2;
    }

    public int getRestingHeartRateV3() {
        return restingHeartRateV3;
    }

    public int getStep() {
        return step;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    /**
     * Seconds in a signed int. The accessor names keep the field's spelling, timesStamp.
     */
    public int getTimesStamp() {
        return timesStamp;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public void setBloodSugarValue(float bloodSugarValue) {
        this.bloodSugarValue = bloodSugarValue;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDynamicHeartRate(int dynamicHeartRate) {
        this.dynamicHeartRate = dynamicHeartRate;
    }

    /**
     * Stores the value before the division by 10, so any division belongs on the reading side.
     */
    public void setEmotionStatus(int emotionStatus) {
        this.emotionStatus = emotionStatus;
    }

    public void setHeartRateAvg(int heartRateAvg) {
        this.heartRateAvg = heartRateAvg;
    }

    public void setHeartRateMax(int heartRateMax) {
        this.heartRateMax = heartRateMax;
    }

    public void setHeartRateMin(int heartRateMin) {
        this.heartRateMin = heartRateMin;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHighPai(int highPai) {
        this.highPai = highPai;
    }

    public void setHighPaiDuration(int highPaiDuration) {
        this.highPaiDuration = highPaiDuration;
    }

    public void setHrvValue(int hrvValue) {
        this.hrvValue = hrvValue;
    }

    public void setLowPai(int lowPai) {
        this.lowPai = lowPai;
    }

    public void setLowPaiDuration(int lowPaiDuration) {
        this.lowPaiDuration = lowPaiDuration;
    }

    public void setMediumPai(int mediumPai) {
        this.mediumPai = mediumPai;
    }

    public void setMediumPaiDuration(int mediumPaiDuration) {
        this.mediumPaiDuration = mediumPaiDuration;
    }

    public void setRestingHeartRate(int restingHeartRate) {
        this.restingHeartRate = restingHeartRate;
    }

    public void setRestingHeartRateV2(int restingHeartRateV2) {
        this.restingHeartRateV2 = restingHeartRateV2;
    }

    public void setRestingHeartRateV3(int restingHeartRateV3) {
        this.restingHeartRateV3 = restingHeartRateV3;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    /**
     * Callers identify the minute by this value; it defaults to 0 if never set.
     */
    public void setTimesStamp(int timesStamp) {
        this.timesStamp = timesStamp;
    }
}
