/*
 * Holds a device id, an int state and a language type string, and builds its toString text with
 * ClockFormatter.
 */
package com.yc.nadalsdk.bean;

import util.ClockFormatter;

public class OlvDeviceAuthInfo {

	private String deviceId;
	private int state;
	private String langType;

	public String getDeviceId() {
		return deviceId;
	}

	public String getLangType() {
		return langType;
	}

	public int getState() {
		return state;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return new ClockFormatter().format(this);
	}

}
