/*
 * Immutable triple of an int type and two long parameters, fixed at construction and exposed
 * through getters only.
 */
package com.yc.nadalsdk.bean.aiplan;

public class AITrainPlanParamInfo {
    private int type;
    private long param1;
    private long param2;

    public AITrainPlanParamInfo(int type, long param1, long param2) {
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
    }

    public int getType() {
        return type;
    }

    public long getParam1() {
        return param1;
    }

    public long getParam2() {
        return param2;
    }
}
