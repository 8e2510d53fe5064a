/*
 * Pairs a string id with an int status.
 */
package com.yc.nadalsdk.bean;

public class HonorAccountConfig {
    /**
     * Null until set. Nothing checks it for empty or blank input.
     */
    private String currentHuid;
    /**
     * Starts at 0 and accepts any int.
     */
    private int accountJudgmentStatus;

    public String getCurrentHuid() {
        return currentHuid;
    }

    public void setCurrentHuid(String currentHuid) {
        this.currentHuid = currentHuid;
    }

    public int getAccountJudgmentStatus() {
        return accountJudgmentStatus;
    }

    public void setAccountJudgmentStatus(int accountJudgmentStatus) {
        this.accountJudgmentStatus = accountJudgmentStatus;
    }
}
