/*
 * Two-level tree of warning events: a WarningEvent holds an int event type and a list of
 * DetailSummary entries, and each summary holds a time span, min and max heart rate, a warning
 * limit and its own list of DetailItem samples. Events and summaries change through setters, while
 * each DetailItem is a time-value pair fixed at construction.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class WarningEvent {
    private int eventType;
    /**
     * Stored by reference and null until set, so readers need a null check before iterating.
     */
    private List<DetailSummary> summaryList;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public List<DetailSummary> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<DetailSummary> summaryList) {
        this.summaryList = summaryList;
    }

    /**
     * Static nested, so summaries can be created without an enclosing WarningEvent instance.
     */
    public static class DetailSummary {
        private int startTime;
        private int endTime;
        /**
         * minHeartRate and maxHeartRate are independent ints; nothing derives them from itemList
         * or keeps min at or below max.
         */
        private int minHeartRate;
        private int maxHeartRate;
        private int warningLimit;
        private List<DetailItem> itemList;

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public int getMinHeartRate() {
            return minHeartRate;
        }

        public void setMinHeartRate(int minHeartRate) {
            this.minHeartRate = minHeartRate;
        }

        public int getMaxHeartRate() {
            return maxHeartRate;
        }

        public void setMaxHeartRate(int maxHeartRate) {
            this.maxHeartRate = maxHeartRate;
        }

        public int getWarningLimit() {
            return warningLimit;
        }

        public void setWarningLimit(int warningLimit) {
            this.warningLimit = warningLimit;
        }

        public List<DetailItem> getItemList() {
            return itemList;
        }

        public void setItemList(List<DetailItem> itemList) {
            this.itemList = itemList;
        }
    }

    /**
     * Has no setters, so a sample's time and value cannot change after construction.
     */
    public static class DetailItem {
        private int time;
        private int value;

        public DetailItem(int time, int value) {
            this.time = time;
            this.value = value;
        }

        public int getTime() {
            return time;
        }

        public int getValue() {
            return value;
        }
    }
}
