/*
 * Bundles seven boolean switches in one mutable object: scientific sleep, continuous and automatic
 * heart rate, running course, jump rope, scientific fat loss and fitness age. Every flag starts
 * false and changes only through its setter. The class has no defaults of its own and no logic
 * linking the flags, so any dependency between them is handled by the code that fills or reads
 * this object.
 */
package com.yc.nadalsdk.bean;

public class DefaultConfiguration {
    private boolean sciSleepEnable;
    private boolean continuousHeartRateEnable;
    private boolean runningCourseEnable;
    private boolean autoHeartRateEnable;
    private boolean supportJumpRopeEnable;
    private boolean supportScientificFatLoss;
    /**
     * These two support flags lack the Enable suffix the others use, so their accessors are
     * getSupportScientificFatLoss and getSupportFitnessAge.
     */
    private boolean supportFitnessAge;

    public boolean getSciSleepEnable() {
        return sciSleepEnable;
    }

    public void setSciSleepEnable(boolean sciSleepEnable) {
        this.sciSleepEnable = sciSleepEnable;
    }

    public boolean getContinuousHeartRateEnable() {
        return continuousHeartRateEnable;
    }

    public void setContinuousHeartRateEnable(boolean continuousHeartRateEnable) {
        this.continuousHeartRateEnable = continuousHeartRateEnable;
    }

    public boolean getRunningCourseEnable() {
        return runningCourseEnable;
    }

    public void setRunningCourseEnable(boolean runningCourseEnable) {
        this.runningCourseEnable = runningCourseEnable;
    }

    public boolean getAutoHeartRateEnable() {
        return autoHeartRateEnable;
    }

    public void setAutoHeartRateEnable(boolean autoHeartRateEnable) {
        this.autoHeartRateEnable = autoHeartRateEnable;
    }

    public boolean getSupportJumpRopeEnable() {
        return supportJumpRopeEnable;
    }

    public void setSupportJumpRopeEnable(boolean supportJumpRopeEnable) {
        this.supportJumpRopeEnable = supportJumpRopeEnable;
    }

    public boolean getSupportScientificFatLoss() {
        return supportScientificFatLoss;
    }

    public void setSupportScientificFatLoss(boolean supportScientificFatLoss) {
        this.supportScientificFatLoss = supportScientificFatLoss;
    }

    public boolean getSupportFitnessAge() {
        return supportFitnessAge;
    }

    public void setSupportFitnessAge(boolean supportFitnessAge) {
        this.supportFitnessAge = supportFitnessAge;
    }
}
