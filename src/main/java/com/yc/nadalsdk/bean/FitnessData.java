/*
 * Groups the sample lists recorded during an exercise session, one list per metric type. Each
 * setter stores the caller's list reference and each getter returns that same reference, so
 * nothing is copied. Changes made to a list after it is set, or to a list obtained from a getter,
 * therefore show up in this object. A list that was never set stays null rather than empty, so
 * readers must check for null before iterating.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class FitnessData {
    private List<FitnessBloodSugarData>  bloodSugarData;  //血糖运动数据
    private List<FitnessBpInfoData> bpData;         //血压运动数据
    private List<FitnessHeartRateData> heartRateData;    //心率运动数据
    private List<FitnessMoodInfoData> moodData;         //情绪运动数据
    private List<FitnessOxygenData>    oxygenData;      //血氧运动数据
    private List<FitnessPaiInfoData>   paiData;         //pai运动数据
    private List<FitnessStepData>      stepData;        //步数、距离、卡路里运动数据

    /**
     * Returns null if setBloodSugarData was never called.
     */
    public List<FitnessBloodSugarData> getBloodSugarData() {
        return bloodSugarData;
    }

    public List<FitnessBpInfoData> getBpData() {
        return bpData;
    }

    public List<FitnessHeartRateData> getHeartRateData() {
        return heartRateData;
    }

    public List<FitnessMoodInfoData> getMoodData() {
        return moodData;
    }

    public List<FitnessOxygenData> getOxygenData() {
        return oxygenData;
    }

    public List<FitnessPaiInfoData> getPaiData() {
        return paiData;
    }

    public List<FitnessStepData> getStepData() {
        return stepData;
    }

    /**
     * Keeps the given list itself; passing null clears the stored list.
     */
    public void setBloodSugarData(List<FitnessBloodSugarData> bloodSugarData) {
        this.bloodSugarData = bloodSugarData;
    }

    public void setBpData(List<FitnessBpInfoData> bpData) {
        this.bpData = bpData;
    }

    public void setHeartRateData(List<FitnessHeartRateData> heartRateData) {
        this.heartRateData = heartRateData;
    }

    public void setMoodData(List<FitnessMoodInfoData> moodData) {
        this.moodData = moodData;
    }

    public void setOxygenData(List<FitnessOxygenData> oxygenData) {
        this.oxygenData = oxygenData;
    }

    public void setPaiData(List<FitnessPaiInfoData> paiData) {
        this.paiData = paiData;
    }

    public void setStepData(List<FitnessStepData> stepData) {
        this.stepData = stepData;
    }
}
