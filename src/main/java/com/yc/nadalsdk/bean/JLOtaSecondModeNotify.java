/*
 * Carries a single flag, which reads false until setSuccess(true) is called.
 */
package com.yc.nadalsdk.bean;

public class JLOtaSecondModeNotify {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
