/*
 * Mutable holder of heart-rate zone and warning settings: fourteen int values and one boolean,
 * each with a plain getter and setter. No setter validates its input, so any int is stored
 * unchanged, including negative or out-of-order values. No value is derived from another, so each
 * one must be set on its own.
 */
package com.yc.nadalsdk.bean;

public class HeartRateZonConfig {
    /**
     * A new instance reads 0 from every int getter and false from getRateWarnSwitch until the
     * matching setters are called.
     */
    private int warmUpRate;
    private int fatBurnRate;
    private int aerobicRate;
    private int anaerobicAdvance;
    /**
     * Nothing ties lowerLimitRate to upperLimitRate, so a lower limit above the upper one is
     * accepted as given.
     */
    private int lowerLimitRate;
    private int upperLimitRate;
    /**
     * Read through getRateWarnSwitch rather than an is-prefixed accessor. It is independent of
     * rateWarnMaxRate, which keeps its value whether the switch is on or off.
     */
    private boolean rateWarnSwitch;
    private int rateWarnMaxRate;
    /**
     * A bare int with no constants defined here, so any value is accepted.
     */
    private int heartRateType;
    private int maxHeartRate;
    private int restHeartRate;
    /**
     * aerobicBase, aerobicAdvance, lacticAcid and anaerobicBase are separate from warmUpRate,
     * fatBurnRate, aerobicRate and anaerobicAdvance. Setting a field in one group leaves the other
     * group unchanged, and aerobicAdvance and anaerobicAdvance are two distinct fields.
     */
    private int aerobicBase;
    private int aerobicAdvance;
    private int lacticAcid;
    private int anaerobicBase;

    public int getWarmUpRate() {
        return warmUpRate;
    }

    public void setWarmUpRate(int warmUpRate) {
        this.warmUpRate = warmUpRate;
    }

    public int getFatBurnRate() {
        return fatBurnRate;
    }

    public void setFatBurnRate(int fatBurnRate) {
        this.fatBurnRate = fatBurnRate;
    }

    public int getAerobicRate() {
        return aerobicRate;
    }

    public void setAerobicRate(int aerobicRate) {
        this.aerobicRate = aerobicRate;
    }

    public int getAnaerobicAdvance() {
        return anaerobicAdvance;
    }

    public void setAnaerobicAdvance(int anaerobicAdvance) {
        this.anaerobicAdvance = anaerobicAdvance;
    }

    public int getLowerLimitRate() {
        return lowerLimitRate;
    }

    public void setLowerLimitRate(int lowerLimitRate) {
        this.lowerLimitRate = lowerLimitRate;
    }

    public int getUpperLimitRate() {
        return upperLimitRate;
    }

    public void setUpperLimitRate(int upperLimitRate) {
        this.upperLimitRate = upperLimitRate;
    }

    public boolean getRateWarnSwitch() {
        return rateWarnSwitch;
    }

    public void setRateWarnSwitch(boolean rateWarnSwitch) {
        this.rateWarnSwitch = rateWarnSwitch;
    }

    public int getRateWarnMaxRate() {
        return rateWarnMaxRate;
    }

    public void setRateWarnMaxRate(int rateWarnMaxRate) {
        this.rateWarnMaxRate = rateWarnMaxRate;
    }

    public int getHeartRateType() {
        return heartRateType;
    }

    public void setHeartRateType(int heartRateType) {
        this.heartRateType = heartRateType;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getRestHeartRate() {
        return restHeartRate;
    }

    public void setRestHeartRate(int restHeartRate) {
        this.restHeartRate = restHeartRate;
    }

    public int getAerobicBase() {
        return aerobicBase;
    }

    public void setAerobicBase(int aerobicBase) {
        this.aerobicBase = aerobicBase;
    }

    public int getAerobicAdvance() {
        return aerobicAdvance;
    }

    public void setAerobicAdvance(int aerobicAdvance) {
        this.aerobicAdvance = aerobicAdvance;
    }

    public int getLacticAcid() {
        return lacticAcid;
    }

    public void setLacticAcid(int lacticAcid) {
        this.lacticAcid = lacticAcid;
    }

    public int getAnaerobicBase() {
        return anaerobicBase;
    }

    public void setAnaerobicBase(int anaerobicBase) {
        this.anaerobicBase = anaerobicBase;
    }
}
