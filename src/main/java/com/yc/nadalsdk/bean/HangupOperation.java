/*
 * Carries one int operation code, fixed at construction and only read afterwards.
 */
package com.yc.nadalsdk.bean;

public class HangupOperation {
    private int operation;

    public HangupOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }
}
