/*
 * Mutable holder for three int values: activation time, warranty time and activate state. Each is
 * read and written through a plain getter and setter, with no validation, conversion or unit
 * handling, so unset fields read as 0.
 */
package com.yc.nadalsdk.bean;

public class ActivateWarrantyTimeConfig {
    private int activationTime;
    private int warrantyTime;
    private int activateState;

    public int getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(int activationTime) {
        this.activationTime = activationTime;
    }

    public int getWarrantyTime() {
        return warrantyTime;
    }

    public void setWarrantyTime(int warrantyTime) {
        this.warrantyTime = warrantyTime;
    }

    public int getActivateState() {
        return activateState;
    }

    public void setActivateState(int activateState) {
        this.activateState = activateState;
    }
}
