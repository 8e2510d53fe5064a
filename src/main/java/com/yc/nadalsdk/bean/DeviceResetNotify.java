/*
 * Carries one boolean reset result, false by default until it is set.
 */
package com.yc.nadalsdk.bean;

public class DeviceResetNotify {
    private boolean resetResult;

    public boolean getResetResult() {
        return resetResult;
    }

    public void setResetResult(boolean resetResult) {
        this.resetResult = resetResult;
    }
}
