/*
 * Mutable description of one training action: an int action type plus two goal kinds, a strengthen
 * goal with its own min and max bounds and an achieve goal with a value.
 */
package com.yc.nadalsdk.bean.aiplan;

public class AITrainActionBean {
    private int actionType;
    private int strengthenGoals;
    private int achieveGoals;
    /**
     * No check keeps strengthenGoalsMin at or below strengthenGoalsMax, or strengthenGoals between
     * them; setting min 20 and max 10 stores both unchanged.
     */
    private int strengthenGoalsMin;
    private int strengthenGoalsMax;
    /**
     * Separate from achieveGoals; both are plain ints with no link enforced.
     */
    private int achieveGoalsValue;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getStrengthenGoals() {
        return strengthenGoals;
    }

    public void setStrengthenGoals(int strengthenGoals) {
        this.strengthenGoals = strengthenGoals;
    }

    public int getAchieveGoals() {
        return achieveGoals;
    }

    public void setAchieveGoals(int achieveGoals) {
        this.achieveGoals = achieveGoals;
    }

    public int getStrengthenGoalsMin() {
        return strengthenGoalsMin;
    }

    public void setStrengthenGoalsMin(int strengthenGoalsMin) {
        this.strengthenGoalsMin = strengthenGoalsMin;
    }

    public int getStrengthenGoalsMax() {
        return strengthenGoalsMax;
    }

    public void setStrengthenGoalsMax(int strengthenGoalsMax) {
        this.strengthenGoalsMax = strengthenGoalsMax;
    }

    public int getAchieveGoalsValue() {
        return achieveGoalsValue;
    }

    public void setAchieveGoalsValue(int achieveGoalsValue) {
        this.achieveGoalsValue = achieveGoalsValue;
    }
}
