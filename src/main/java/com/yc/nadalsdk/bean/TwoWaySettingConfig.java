/*
 * Holds one snapshot of device setting values as 26 int fields, each read and written through its
 * own getter and setter with no other logic. There is no explicit constructor, so a new instance
 * starts with every field at 0, and callers fill it by calling setters in any order. No field
 * depends on another and no value is checked, so what each number means is decided by the code
 * that builds or reads the object.
 */
package com.yc.nadalsdk.bean;

/**
 * Instances are mutable and unsynchronized, so one object shared across threads needs outside
 * coordination.
 */
public class TwoWaySettingConfig {
    //语言设置
    private int twoWayLanguageSettingFlag;
    //公英制单位设置
    private int twoWayLengthUnitsFlag;
    //体温单位设置
    private int twoWayTemperatureUnitsFlag;
    //勿扰模式设置
    private int twoWayNotDisturbSettingFlag;
    //声音与震动的开关设置
    private int twoWaySoundVibrationFlag;
    //显示时间的设置
    private int twoWayDisplayTimeSettingFlag;
    //抬腕亮屏开关设置
    private int twoWayRaiseTheWristSwitchFlag;
    //是否开启密码
    private int twoWayDevicePasswordFlag;
    //开启全天血氧检测
    private int twoWayBloodOxygenAutoTestingFlag;
    //血氧间隔时长
    private int twoWayBloodOxygenIntervalFlag;
    //血氧最低提醒值设置
    private int twoWayBloodOxygenLowestRemindFlag;
    //开启全天血压检测
    private int twoWayBloodPressureAutoTestingFlag;
    //血压间隔时长
    private int twoWayBloodPressureIntervalFlag;
    //开启全天压力检测
    private int twoWayPressureAutoTestingFlag;
    //压力测量间隔
    private int twoWayPressureIntervalFlag;
    //开启全天情绪检测
    private int twoWayEmotionAutoTestingFlag;
    //情绪测量间隔
    private int twoWayEmotionIntervalFlag;
    //开启全天心率检测
    private int twoWayHeartAutoTestingFlag;
    //心率最低提醒值
    private int twoWayHeartLowestRemindFlag;
    //心率最高提醒值
    private int twoWayHeartHighestRemindFlag;
    //心率测量间隔
    private int twoWayHeartIntervalFlag;
    //设备屏幕展示
    private int twoWayScreenInfoFlag;
    //运动识别
    private int twoWayMotionRecognitionFlag;
    //女性检测的数据设置
    private int twoWayMenstrualDataSetting;
    //女性检测经期开关设置
    private int twoWayMenstrualSwitchSetting;
    //女性检测经期数值设置
    private int twoWayMenstrualBloodDataSetting;

    /**
     * Getters return the stored field unchanged and are ordered alphabetically by name rather than
     * in field declaration order, so find an accessor by its name.
     */
    public int getTwoWayBloodOxygenAutoTestingFlag() {
        return twoWayBloodOxygenAutoTestingFlag;
    }

    /**
     * The interval comes back exactly as last set; no unit is attached here, so the code that
     * produces or sends it decides how it is read.
     */
    public int getTwoWayBloodOxygenIntervalFlag() {
        return twoWayBloodOxygenIntervalFlag;
    }

    public int getTwoWayBloodOxygenLowestRemindFlag() {
        return twoWayBloodOxygenLowestRemindFlag;
    }

    public int getTwoWayBloodPressureAutoTestingFlag() {
        return twoWayBloodPressureAutoTestingFlag;
    }

    public int getTwoWayBloodPressureIntervalFlag() {
        return twoWayBloodPressureIntervalFlag;
    }

    public int getTwoWayDevicePasswordFlag() {
        return twoWayDevicePasswordFlag;
    }

    public int getTwoWayDisplayTimeSettingFlag() {
        return twoWayDisplayTimeSettingFlag;
    }

    public int getTwoWayEmotionAutoTestingFlag() {
        return twoWayEmotionAutoTestingFlag;
    }

    public int getTwoWayEmotionIntervalFlag() {
        return twoWayEmotionIntervalFlag;
    }

    public int getTwoWayHeartAutoTestingFlag() {
        return twoWayHeartAutoTestingFlag;
    }

    /**
     * The highest and lowest heart values are stored independently; nothing here keeps the lowest
     * below the highest, so any such ordering is up to whoever sets them.
     */
    public int getTwoWayHeartHighestRemindFlag() {
        return twoWayHeartHighestRemindFlag;
    }

    public int getTwoWayHeartIntervalFlag() {
        return twoWayHeartIntervalFlag;
    }

    public int getTwoWayHeartLowestRemindFlag() {
        return twoWayHeartLowestRemindFlag;
    }

    public int getTwoWayLanguageSettingFlag() {
        return twoWayLanguageSettingFlag;
    }

    public int getTwoWayLengthUnitsFlag() {
        return twoWayLengthUnitsFlag;
    }

    /**
     * The three menstrual accessors end in Setting rather than Flag but behave the same as the
     * other accessors.
     */
    public int getTwoWayMenstrualBloodDataSetting() {
        return twoWayMenstrualBloodDataSetting;
    }

    public int getTwoWayMenstrualDataSetting() {
        return twoWayMenstrualDataSetting;
    }

    public int getTwoWayMenstrualSwitchSetting() {
        return twoWayMenstrualSwitchSetting;
    }

    public int getTwoWayMotionRecognitionFlag() {
        return twoWayMotionRecognitionFlag;
    }

    public int getTwoWayNotDisturbSettingFlag() {
        return twoWayNotDisturbSettingFlag;
    }

    public int getTwoWayPressureAutoTestingFlag() {
        return twoWayPressureAutoTestingFlag;
    }

    public int getTwoWayPressureIntervalFlag() {
        return twoWayPressureIntervalFlag;
    }

    public int getTwoWayRaiseTheWristSwitchFlag() {
        return twoWayRaiseTheWristSwitchFlag;
    }

    /**
     * A field that was never set reads as 0 here, which cannot be told apart from an explicit 0.
     */
    public int getTwoWayScreenInfoFlag() {
        return twoWayScreenInfoFlag;
    }

    public int getTwoWaySoundVibrationFlag() {
        return twoWaySoundVibrationFlag;
    }

    public int getTwoWayTemperatureUnitsFlag() {
        return twoWayTemperatureUnitsFlag;
    }

    /**
     * Setters store the argument as given with no range check, so negative or out-of-range ints
     * are kept and later returned by the matching getter.
     */
    public void setTwoWayBloodOxygenAutoTestingFlag(int twoWayBloodOxygenAutoTestingFlag) {
        this.twoWayBloodOxygenAutoTestingFlag = twoWayBloodOxygenAutoTestingFlag;
    }

    /**
     * Zero is accepted like any other value: after setTwoWayBloodOxygenIntervalFlag(0) the getter
     * returns 0, the same as on a fresh instance.
     */
    public void setTwoWayBloodOxygenIntervalFlag(int twoWayBloodOxygenIntervalFlag) {
        this.twoWayBloodOxygenIntervalFlag = twoWayBloodOxygenIntervalFlag;
    }

    public void setTwoWayBloodOxygenLowestRemindFlag(int twoWayBloodOxygenLowestRemindFlag) {
        this.twoWayBloodOxygenLowestRemindFlag = twoWayBloodOxygenLowestRemindFlag;
    }

    public void setTwoWayBloodPressureAutoTestingFlag(int twoWayBloodPressureAutoTestingFlag) {
        this.twoWayBloodPressureAutoTestingFlag = twoWayBloodPressureAutoTestingFlag;
    }

    public void setTwoWayBloodPressureIntervalFlag(int twoWayBloodPressureIntervalFlag) {
        this.twoWayBloodPressureIntervalFlag = twoWayBloodPressureIntervalFlag;
    }

    public void setTwoWayDevicePasswordFlag(int twoWayDevicePasswordFlag) {
        this.twoWayDevicePasswordFlag = twoWayDevicePasswordFlag;
    }

    public void setTwoWayDisplayTimeSettingFlag(int twoWayDisplayTimeSettingFlag) {
        this.twoWayDisplayTimeSettingFlag = twoWayDisplayTimeSettingFlag;
    }

    public void setTwoWayEmotionAutoTestingFlag(int twoWayEmotionAutoTestingFlag) {
        this.twoWayEmotionAutoTestingFlag = twoWayEmotionAutoTestingFlag;
    }

    public void setTwoWayEmotionIntervalFlag(int twoWayEmotionIntervalFlag) {
        this.twoWayEmotionIntervalFlag = twoWayEmotionIntervalFlag;
    }

    public void setTwoWayHeartAutoTestingFlag(int twoWayHeartAutoTestingFlag) {
        this.twoWayHeartAutoTestingFlag = twoWayHeartAutoTestingFlag;
    }

    /**
     * Calling this with 50 after setTwoWayHeartLowestRemindFlag(120) leaves both values as
     * written, 120 and 50, with no error.
     */
    public void setTwoWayHeartHighestRemindFlag(int twoWayHeartHighestRemindFlag) {
        this.twoWayHeartHighestRemindFlag = twoWayHeartHighestRemindFlag;
    }

    public void setTwoWayHeartIntervalFlag(int twoWayHeartIntervalFlag) {
        this.twoWayHeartIntervalFlag = twoWayHeartIntervalFlag;
    }

    public void setTwoWayHeartLowestRemindFlag(int twoWayHeartLowestRemindFlag) {
        this.twoWayHeartLowestRemindFlag = twoWayHeartLowestRemindFlag;
    }

    /**
     * The language is kept as a plain int code; this class defines no mapping from codes to
     * languages.
     */
    public void setTwoWayLanguageSettingFlag(int twoWayLanguageSettingFlag) {
        this.twoWayLanguageSettingFlag = twoWayLanguageSettingFlag;
    }

    public void setTwoWayLengthUnitsFlag(int twoWayLengthUnitsFlag) {
        this.twoWayLengthUnitsFlag = twoWayLengthUnitsFlag;
    }

    public void setTwoWayMenstrualBloodDataSetting(int twoWayMenstrualBloodDataSetting) {
        this.twoWayMenstrualBloodDataSetting = twoWayMenstrualBloodDataSetting;
    }

    public void setTwoWayMenstrualDataSetting(int twoWayMenstrualDataSetting) {
        this.twoWayMenstrualDataSetting = twoWayMenstrualDataSetting;
    }

    /**
     * The switch is an int, not a boolean, so values other than 0 and 1 can be stored and read
     * back.
     */
    public void setTwoWayMenstrualSwitchSetting(int twoWayMenstrualSwitchSetting) {
        this.twoWayMenstrualSwitchSetting = twoWayMenstrualSwitchSetting;
    }

    public void setTwoWayMotionRecognitionFlag(int twoWayMotionRecognitionFlag) {
        this.twoWayMotionRecognitionFlag = twoWayMotionRecognitionFlag;
    }

    public void setTwoWayNotDisturbSettingFlag(int twoWayNotDisturbSettingFlag) {
        this.twoWayNotDisturbSettingFlag = twoWayNotDisturbSettingFlag;
    }

    public void setTwoWayPressureAutoTestingFlag(int twoWayPressureAutoTestingFlag) {
        this.twoWayPressureAutoTestingFlag = twoWayPressureAutoTestingFlag;
    }

    public void setTwoWayPressureIntervalFlag(int twoWayPressureIntervalFlag) {
        this.twoWayPressureIntervalFlag = twoWayPressureIntervalFlag;
    }

    public void setTwoWayRaiseTheWristSwitchFlag(int twoWayRaiseTheWristSwitchFlag) {
        this.twoWayRaiseTheWristSwitchFlag = twoWayRaiseTheWristSwitchFlag;
    }

    public void setTwoWayScreenInfoFlag(int twoWayScreenInfoFlag) {
        this.twoWayScreenInfoFlag = twoWayScreenInfoFlag;
    }

    public void setTwoWaySoundVibrationFlag(int twoWaySoundVibrationFlag) {
        this.twoWaySoundVibrationFlag = twoWaySoundVibrationFlag;
    }

    /**
     * Each setter changes only its own field, so updating a few settings leaves every other field
     * at its earlier value.
     */
    public void setTwoWayTemperatureUnitsFlag(int twoWayTemperatureUnitsFlag) {
        this.twoWayTemperatureUnitsFlag = twoWayTemperatureUnitsFlag;
    }

}
