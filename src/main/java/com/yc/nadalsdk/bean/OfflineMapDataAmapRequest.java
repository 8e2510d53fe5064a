/*
 * Collects the fields of an offline-map data request for the Amap provider. Every field is a
 * string except radius, which is an int, and each accessor only stores or returns its value.
 */
package com.yc.nadalsdk.bean;

public class OfflineMapDataAmapRequest {

	private String appkey;
	private String area;
	/**
	 * zoom is a String here, while OlmZoomBean keeps zoom as an int, so moving a value between
	 * them needs parsing or formatting.
	 */
	private String zoom;
	private String type;
	/**
	 * center is a single string; unlike the two doubles in NaviSearchResultInfo, it is not split
	 * into separate coordinates.
	 */
	private String center;
	private String btname;
	private String bluetooth_name;
	/**
	 * radius defaults to 0 when never set.
	 */
	private int radius;
	private String mac;
	private String platform;
	private String sig;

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

	public String getCenter() {
		return center;
	}

	public String getMac() {
		return mac;
	}

	public String getPlatform() {
		return platform;
	}

	public int getRadius() {
		return radius;
	}

	public String getSig() {
		return sig;
	}

	public String getType() {
		return type;
	}

	public String getZoom() {
		return zoom;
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

	public void setCenter(String center) {
		this.center = center;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

}
