/*
 * Collects the fields of an offline-map authorization request for the Amap provider as ten string
 * fields, each with a plain getter and setter that store or return the value unchanged, null until
 * set.
 */
package com.yc.nadalsdk.bean;

public class OfflineMapAuthInfoAmapRequest {

	private String area;
	private String platform;
	private String type;
	/**
	 * btname and bluetooth_name are separate fields with their own accessors, and setting one
	 * leaves the other untouched.
	 */
	private String btname;
	private String bluetooth_name;
	private String country;
	/**
	 * sig is stored as handed in; nothing in this class derives it from the other fields.
	 */
	private String sig;
	private String appkey;
	/**
	 * reset is text rather than a boolean, so whatever string the caller sets is kept as is.
	 */
	private String reset;
	private String mac;

	public String getAppkey() {
		return appkey;
	}

	public String getArea() {
		return area;
	}

	public String getBluetooth_name() {
		return bluetooth_name;
	}

	public String getBtname() {
		return btname;
	}

	public String getCountry() {
		return country;
	}

	public String getMac() {
		return mac;
	}

	public String getPlatform() {
		return platform;
	}

	public String getReset() {
		return reset;
	}

	public String getSig() {
		return sig;
	}

	public String getType() {
		return type;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBluetooth_name(String bluetooth_name) {
		this.bluetooth_name = bluetooth_name;
	}

	public void setBtname(String btname) {
		this.btname = btname;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setReset(String reset) {
		this.reset = reset;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public void setType(String type) {
		this.type = type;
	}

}
