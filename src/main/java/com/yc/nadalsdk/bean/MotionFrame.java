/*
 * Models one batch of motion frames: an index, a start time, and a list of FrameItem entries. Each
 * FrameItem pairs a date string and an offset with a Content record of per-sample metrics. Content
 * has the same metric fields as MotionCurrentMinute but no timestamp; the date string and offset
 * sit beside it in FrameItem instead. All nesting is by reference, and no list or Content object
 * is copied. A list or Content that was never set stays null, so readers must check each level
 * before descending.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

/**
 * 智能手环运动帧数据
 */
public class MotionFrame {
    /**
     * One entry in the frame list. content is null until set, so check it before calling its
     * getters.
     */
    public static class FrameItem{
        /**
         * Kept as the String given; no parsing or format check happens here.
         */
        private String acurDate;
        private Content content;
        /**
         * A plain int offset. This class never combines it with startTime or acurDate.
         */
        private int offset;

        public String getAcurDate() {
            return acurDate;
        }

        public Content getContent() {
            return content;
        }

        public int getOffset() {
            return offset;
        }

        public void setAcurDate(String acurDate) {
            this.acurDate = acurDate;
        }

        public void setContent(Content content) {
            this.content = content;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }
    /**
     * Per-sample metrics with no timestamp of their own. Every field defaults to 0, and
     * bloodSugarValue is the only float.
     */
    public static class Content{
        private int bloodOxygen;
        private float bloodSugarValue;
        private int calorie;
        private int diastolicPressure;
        private int distance;
        private int dynamicHeartRate;
        /**
         * Stored unscaled. No division is applied here, unlike the divide-by-10 note on
         * MotionCurrentMinute's field of the same name.
         */
        private int emotionStatus;
        /**
         * Average, maximum and minimum are independent ints; no order between them is enforced.
         */
        private int heartRateAvg;
        private int heartRateMax;
        private int heartRateMin;
        /**
         * No unit is given for height; it is stored and returned unchanged.
         */
        private int height;
        /**
         * The PAI values and their durations are six separate fields; nothing here sums or relates
         * them.
         */
        private int highPai;
        private int highPaiDuration;
        private int hrvValue;
        private int lowPai;
        private int lowPaiDuration;
        private int mediumPai;
        private int mediumPaiDuration;
        /**
         * Three resting heart rate fields sit side by side. Nothing here picks one or checks that
         * they agree.
         */
        private int restingHeartRate;
        private int restingHeartRateV2;
        private int restingHeartRateV3;
        private int step;
        private int systolicPressure;

        public int getBloodOxygen() {
            return bloodOxygen;
        }

        public float getBloodSugarValue() {
            return bloodSugarValue;
        }

        public int getCalorie() {
            return calorie;
        }

        public int getDiastolicPressure() {
            return diastolicPressure;
        }

        public int getDistance() {
            return distance;
        }

        public int getDynamicHeartRate() {
            return dynamicHeartRate;
        }

        public int getEmotionStatus() {
            return emotionStatus;
        }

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
         * Stores the raw value as passed, with no scaling.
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
    }
    /**
     * 帧数据列表
     */
    private List<FrameItem> frameItemList;
    /**
     * 帧索引
     */
    private int index;
    /**
     * 开始帧时间
     */
    private int startTime;

    /**
     * Returns the stored reference, or null if never set; changes made to the returned list show
     * up in this object.
     */
    public List<FrameItem> getFrameItemList() {
        return frameItemList;
    }

    /**
     * A plain int. Nothing here checks ordering or uniqueness across frames.
     */
    public int getIndex() {
        return index;
    }

    /**
     * A raw int start time, not converted or compared with item offsets.
     */
    public int getStartTime() {
        return startTime;
    }

    /**
     * Keeps the caller's list itself, not a copy; passing null clears the stored list.
     */
    public void setFrameItemList(List<FrameItem> frameItemList) {
        this.frameItemList = frameItemList;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
