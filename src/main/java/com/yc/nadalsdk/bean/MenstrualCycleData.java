/*
 * Mutable holder of cycle data: five int values plus a list of MenstrualData entries, one per
 * cycle. The counts and manual day values are stored apart from the list and none is computed from
 * it. Callers must keep them consistent, because setting one never updates another.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class MenstrualCycleData {
    /**
     * Plain counters. Nothing compares them with menstrualDataList.size(), so a list of 3 entries
     * can sit beside counts of 5 and 2.
     */
    private int historyCycleSize;
    private int futureCycleSize;
    /**
     * An int, so it cannot hold more than 2147483647; a wider value must be narrowed before it is
     * passed to the setter.
     */
    private int modifyTime;
    /**
     * Both manual day values are independent of each entry's cycleDays and isManual flag.
     */
    private int manualMenstrualDays;
    private int manualCycleDays;
    /**
     * Null until set. The setter keeps the caller's list itself, so elements added or removed
     * afterwards are visible through getMenstrualDataList.
     */
    private List<MenstrualData> menstrualDataList;

    public int getHistoryCycleSize() {
        return historyCycleSize;
    }

    public void setHistoryCycleSize(int historyCycleSize) {
        this.historyCycleSize = historyCycleSize;
    }

    public int getFutureCycleSize() {
        return futureCycleSize;
    }

    public void setFutureCycleSize(int futureCycleSize) {
        this.futureCycleSize = futureCycleSize;
    }

    public int getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(int modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getManualMenstrualDays() {
        return manualMenstrualDays;
    }

    public void setManualMenstrualDays(int manualMenstrualDays) {
        this.manualMenstrualDays = manualMenstrualDays;
    }

    public int getManualCycleDays() {
        return manualCycleDays;
    }

    public void setManualCycleDays(int manualCycleDays) {
        this.manualCycleDays = manualCycleDays;
    }

    public List<MenstrualData> getMenstrualDataList() {
        return menstrualDataList;
    }

    public void setMenstrualDataList(List<MenstrualData> menstrualDataList) {
        this.menstrualDataList = menstrualDataList;
    }

    /**
     * One entry in the list: start and end values for two ranges, a cycle length and a manual
     * flag. None of these is checked against another, so an end value earlier than its start is
     * stored as given.
     */
    public static class MenstrualData {
        private int menstrualStartTime;
        private int menstrualEndTime;
        private int easyToPregnantStartTime;
        private int easyToPregnantEndTime;
        private int cycleDays;
        /**
         * Defaults to false and is read through getIsManual.
         */
        private boolean isManual;

        public int getMenstrualStartTime() {
            return menstrualStartTime;
        }

        public void setMenstrualStartTime(int menstrualStartTime) {
            this.menstrualStartTime = menstrualStartTime;
        }

        public int getMenstrualEndTime() {
            return menstrualEndTime;
        }

        public void setMenstrualEndTime(int menstrualEndTime) {
            this.menstrualEndTime = menstrualEndTime;
        }

        public int getEasyToPregnantStartTime() {
            return easyToPregnantStartTime;
        }

        public void setEasyToPregnantStartTime(int easyToPregnantStartTime) {
            this.easyToPregnantStartTime = easyToPregnantStartTime;
        }

        public int getEasyToPregnantEndTime() {
            return easyToPregnantEndTime;
        }

        public void setEasyToPregnantEndTime(int easyToPregnantEndTime) {
            this.easyToPregnantEndTime = easyToPregnantEndTime;
        }

        public int getCycleDays() {
            return cycleDays;
        }

        public void setCycleDays(int cycleDays) {
            this.cycleDays = cycleDays;
        }

        public boolean getIsManual() {
            return isManual;
        }

        public void setIsManual(boolean isManual) {
            this.isManual = isManual;
        }
    }
}
