package com.yc.nadalsdk.bean.smart;

public class GlassesStateInfo {
    /** bit0 快门 bit1 录像，bit2 智能控制，bit3 完成充电，bit5 存储卡不存在，bit6 存储卡格式化(正在) */
    private long state;
    public long getState() {
        return state;
    }
    public void setState(long state) {
        this.state = state;
    }
    /**
     * True only if every bit in mask is set. For example, mask 0b11 needs bits 0 and 1, and a mask
     * of 0 always gives true.
     */
    public boolean getStateInfo(long mask){
        return (state & mask) == mask ? true : false;
    }
}
