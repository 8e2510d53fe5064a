/*
 * Wraps one int status fixed at construction; there is no setter.
 */
package com.yc.nadalsdk.bean;

public class MotionSensingGameStatus {
    private int status;

    public MotionSensingGameStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
