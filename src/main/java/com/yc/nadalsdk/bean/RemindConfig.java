/*
 * Holds an enable flag and an int limit. The two-argument constructor sets both values. The
 * no-argument one leaves false and 0 for the setters to fill.
 */
package com.yc.nadalsdk.bean;

public class RemindConfig {
    private boolean enable;
    /**
     * Any int is accepted and stored, including 0 or a negative value.
     */
    private int warningLimit;

    public RemindConfig(boolean enable, int warningLimit) {
        this.enable = enable;
        this.warningLimit = warningLimit;
    }

    public RemindConfig() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getWarningLimit() {
        return warningLimit;
    }

    public void setWarningLimit(int warningLimit) {
        this.warningLimit = warningLimit;
    }
}
