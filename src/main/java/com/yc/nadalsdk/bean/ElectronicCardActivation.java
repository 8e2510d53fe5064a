/*
 * Holds one int operation code, 0 until set; its values are not defined here.
 */
package com.yc.nadalsdk.bean;

public class ElectronicCardActivation {
    private int operation;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
