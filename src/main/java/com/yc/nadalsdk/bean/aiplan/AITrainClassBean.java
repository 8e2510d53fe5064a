/*
 * Mutable description of one training class: titles, sport type, difficulty level, a calendar
 * timestamp and a list of action groups. It sits in the middle of a nesting in which
 * AITrainPlanBean holds classes, each class holds AITrainActionGroupBean groups, and each group
 * holds AITrainActionBean actions.
 */
package com.yc.nadalsdk.bean.aiplan;

import java.util.List;

public class AITrainClassBean {
    private String mainTitle;
    private String subtitle;
    private int sportType;
    private int difficultyLevel;
    /**
     * Null until set; the setter stores the given list without copying it.
     */
    private List<AITrainActionGroupBean> aiTrainActionGroupBeanList;
    /**
     * Defaults to 0, as do sportType and difficultyLevel, when never set.
     */
    private int calendarTimestamp;

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public List<AITrainActionGroupBean> getAiTrainActionGroupBeanList() {
        return aiTrainActionGroupBeanList;
    }

    public void setAiTrainActionGroupBeanList(List<AITrainActionGroupBean> aiTrainActionGroupBeanList) {
        this.aiTrainActionGroupBeanList = aiTrainActionGroupBeanList;
    }

    public int getCalendarTimestamp() {
        return calendarTimestamp;
    }

    public void setCalendarTimestamp(int calendarTimestamp) {
        this.calendarTimestamp = calendarTimestamp;
    }
}
