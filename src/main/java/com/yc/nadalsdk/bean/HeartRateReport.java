/*
 * Holds a list of heart-rate entries, each pairing a one-byte data type with an int time.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class HeartRateReport {
    /**
     * Stays null until setHeartRateList is called. The setter keeps the caller's list reference,
     * not a copy, so later edits to that list show through the getter.
     */
    private List<HeartRate> heartRateList;

    public List<HeartRate> getHeartRateList() {
        return heartRateList;
    }

    public void setHeartRateList(List<HeartRate> heartRateList) {
        this.heartRateList = heartRateList;
    }

    /**
     * Both values are fixed by the constructor and there are no setters, so an entry cannot change
     * after it is built.
     */
    public static class HeartRate {
        private byte dataType;
        private int time;

        public HeartRate(byte dataType, int time) {
            this.dataType = dataType;
            this.time = time;
        }

        public byte getDataType() {
            return dataType;
        }

        public int getTime() {
            return time;
        }
    }
}
