package com.yc.nadalsdk.bean;

/**
 * Holds one int paired state, 0 until set.
 */
public class RequestDevicePairedState {
    private int pairedState;

    public int getPairedState() {
        return pairedState;
    }

    public void setPairedState(int pairedState) {
        this.pairedState = pairedState;
    }
}
