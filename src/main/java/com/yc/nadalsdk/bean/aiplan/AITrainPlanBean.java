/*
 * Mutable top level of a training plan: titles, update, start and end timestamps, a day count, a
 * file size and a list of AITrainClassBean classes. Each field is set independently through
 * setters, with no checks across them.
 */
package com.yc.nadalsdk.bean.aiplan;

import java.util.List;

public class AITrainPlanBean {
    private String mainTitle;
    private String subtitle;
    private int updateTimestamp;
    private int startTimestamp;
    /**
     * No check keeps endTimestamp after startTimestamp, and planDayCount is not derived from them;
     * a 7-day span with planDayCount 3 is stored as given.
     */
    private int endTimestamp;
    private int planDayCount;
    /**
     * Held by reference and null until set; its size need not match planDayCount.
     */
    private List<AITrainClassBean> aiTrainClassBeanList;
    /**
     * An int, unlike the long sizes in the file beans, so it cannot exceed 2147483647.
     */
    private int fileSize;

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

    public int getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(int updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public int getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public int getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(int endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public int getPlanDayCount() {
        return planDayCount;
    }

    public void setPlanDayCount(int planDayCount) {
        this.planDayCount = planDayCount;
    }

    public List<AITrainClassBean> getAiTrainClassBeanList() {
        return aiTrainClassBeanList;
    }

    public void setAiTrainClassBeanList(List<AITrainClassBean> aiTrainClassBeanList) {
        this.aiTrainClassBeanList = aiTrainClassBeanList;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
