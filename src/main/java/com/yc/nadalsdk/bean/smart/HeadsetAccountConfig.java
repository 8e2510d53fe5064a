/*
 * Reports whether the headset's account matches the current one, as one of the three ACCOUNT_
 * codes, along with currentHuid.
 */
package com.yc.nadalsdk.bean.smart;

public class HeadsetAccountConfig {
    /** 账号相同 */
    public static final int ACCOUNT_SAME                                 = 0;
    /** 账号不同 */
    public static final int ACCOUNT_DIFFERENT                            = 1;
    /** 无账号 */
    public static final int ACCOUNT_NO                                   = 2;
    /**
     * A new instance reads 0, which is ACCOUNT_SAME, until accountJudgmentStatus is set, and
     * currentHuid stays null until it is set.
     */
    private int accountJudgmentStatus;
    private String currentHuid;

    public int getAccountJudgmentStatus() {
        return accountJudgmentStatus;
    }

    public String getCurrentHuid() {
        return currentHuid;
    }

    public void setAccountJudgmentStatus(int accountJudgmentStatus) {
        this.accountJudgmentStatus = accountJudgmentStatus;
    }

    public void setCurrentHuid(String currentHuid) {
        this.currentHuid = currentHuid;
    }
}
