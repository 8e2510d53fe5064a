/*
 * Pairs a list of Integer values named functionBit with an int count; the list reference is stored
 * and returned as is, and it starts null.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class AlarmCountParamBean {
    private List<Integer> functionBit;
    private int count;

    public List<Integer> getFunctionBit() {
        return functionBit;
    }

    public void setFunctionBit(List<Integer> functionBit) {
        this.functionBit = functionBit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
