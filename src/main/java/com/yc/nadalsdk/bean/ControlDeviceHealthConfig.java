/*
 * Pairs an automatic-measurement type with an on/off state, 1 for on and 0 for off. Both default
 * to 0, so a new instance reads as off.
 */
package com.yc.nadalsdk.bean;

public class ControlDeviceHealthConfig {
    /**
     * 自动测量类型
     */
    private int testType;

    /**
     * 测量状态 1:开启 0关闭
     */
    private int testState;

    public int getTestState() {
        return testState;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestState(int testState) {
        this.testState = testState;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }
}
