/*
 * Describes one detail sample of an exercise record: a time string plus twelve int metrics
 * covering heart rate, calories, jumping, stepping, speed, pace, elevation, distance, swimming and
 * burn rates. It is a plain mutable bean whose setters store values unchanged and whose getters
 * return them. No units or scaling are applied here, so callers must agree on them elsewhere.
 */
package com.yc.nadalsdk.bean;

public class RecordDetailData {
	/**
	 * The time is kept as a string and never parsed here, so its format is whatever the setter
	 * received.
	 */
	private String time; // 记录时间
	private int heartRate; // 心率
	private int calorie; // 卡路里
	/**
	 * Every int metric defaults to 0, so a metric never set cannot be told apart from a measured
	 * zero.
	 */
	private int trashFrequency;
	private int jumpSpeed; // 跳绳速度
	private int stepFrequency; // 步频
	/**
	 * Speed and pace are stored independently; setting one does not derive or update the other.
	 */
	private int speed; // 速度
	private int pace; // 配速
	/**
	 * Elevation is a signed int, so values below zero can be stored.
	 */
	private int elevation; // 海拔
	private int realDistance; // 总距离
	private int swimEfficiency; // 游泳效率
	private int sugarBurnRate; // 糖燃烧率
	private int fatBurnRate; // 脂肪燃烧率


	public int getCalorie() {
		return calorie;
	}

	public int getElevation() {
		return elevation;
	}

	public int getFatBurnRate() {
		return fatBurnRate;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public int getJumpSpeed() {
		return jumpSpeed;
	}

	public int getPace() {
		return pace;
	}

	public int getRealDistance() {
		return realDistance;
	}

	public int getSpeed() {
		return speed;
	}

	public int getStepFrequency() {
		return stepFrequency;
	}

	public int getSugarBurnRate() {
		return sugarBurnRate;
	}

	public int getSwimEfficiency() {
		return swimEfficiency;
	}

	public String getTime() {
		return time;
	}

	public int getTrashFrequency() {
		return trashFrequency;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public void setFatBurnRate(int fatBurnRate) {
		this.fatBurnRate = fatBurnRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setJumpSpeed(int jumpSpeed) {
		this.jumpSpeed = jumpSpeed;
	}

	public void setPace(int pace) {
		this.pace = pace;
	}

	public void setRealDistance(int realDistance) {
		this.realDistance = realDistance;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setStepFrequency(int stepFrequency) {
		this.stepFrequency = stepFrequency;
	}

	public void setSugarBurnRate(int sugarBurnRate) {
		this.sugarBurnRate = sugarBurnRate;
	}

	public void setSwimEfficiency(int swimEfficiency) {
		this.swimEfficiency = swimEfficiency;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTrashFrequency(int trashFrequency) {
		this.trashFrequency = trashFrequency;
	}

}
