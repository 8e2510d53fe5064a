/*
 * Mutable group pairing an int cycle count with a list of AITrainActionBean entries.
 */
package com.yc.nadalsdk.bean.aiplan;

import java.util.List;

public class AITrainActionGroupBean {
    private int cycleCount;
    /**
     * The setter keeps the caller's list itself, so later edits to it show through the getter;
     * null until set.
     */
    private List<AITrainActionBean> aiTrainActionBeanList;

    public int getCycleCount() {
        return cycleCount;
    }

    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    public List<AITrainActionBean> getAiTrainActionBeanList() {
        return aiTrainActionBeanList;
    }

    public void setAiTrainActionBeanList(List<AITrainActionBean> aiTrainActionBeanList) {
        this.aiTrainActionBeanList = aiTrainActionBeanList;
    }
}
