/*
 * Immutable triple of timestamp, offset and type with getters only.
 */
package com.yc.nadalsdk.bean.aiplan;

public class AITrainClassParam {
    private int offset;
    private int timestamp;
    private int type;

    /**
     * Parameters come in the order timestamp, offset, type, unlike the field order; swapping the
     * first two still compiles because both are int.
     */
    public AITrainClassParam(int timestamp, int offset, int type) {
        this.timestamp = timestamp;
        this.offset = offset;
        this.type = type;
    }

    public int getOffset() {
        return offset;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }
}
