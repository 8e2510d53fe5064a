/*
 * Holds one int instruction value, stored and returned unchanged, with no check against allowed
 * codes.
 */
package com.yc.nadalsdk.bean;

public class CameraControl {
    private int instruction;

    public int getInstruction() {
        return instruction;
    }

    public void setInstruction(int instruction) {
        this.instruction = instruction;
    }
}
