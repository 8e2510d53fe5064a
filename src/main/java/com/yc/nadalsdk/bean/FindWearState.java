/*
 * Wraps one int find-wear state code, set through the constructor or the setter; the no-argument
 * constructor leaves it 0.
 */
package com.yc.nadalsdk.bean;

public class FindWearState {
    private int findWearState;

    public FindWearState(int findWearState) {
        this.findWearState = findWearState;
    }

    public FindWearState() {
    }

    public int getFindWearState() {
        return findWearState;
    }

    public void setFindWearState(int findWearState) {
        this.findWearState = findWearState;
    }
}
