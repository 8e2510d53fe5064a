/*
 * Mutable pair of an int type and an int index, both 0 until set; index gets no range check.
 */
package com.yc.nadalsdk.bean.aiplan;

public class AITrainDeleteBean {
    private int type;
    private int index;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
