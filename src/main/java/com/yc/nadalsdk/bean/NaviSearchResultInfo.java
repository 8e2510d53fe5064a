/*
 * Holds one place returned by a navigation search: its title and address, opening and closing
 * times, type text, extra data, coordinates, id, distance and rating figures. It is a plain
 * mutable bean. Each field starts at the Java default (null for strings, 0 or 0.0 for numbers)
 * until its setter runs, and every setter stores its argument as given, with no conversion.
 */
package com.yc.nadalsdk.bean;

public class NaviSearchResultInfo {

	private String title;
	private String address;
	/**
	 * Opening and closing times are each split into an hour int and a minute int, so 9:30 to 21:00
	 * takes four setter calls (9, 30, 21, 0), and the bean keeps whatever values it receives.
	 */
	private int businessStartHours;
	private int businessStartMinute;
	private int businessEndHours;
	private int businessEndMinute;
	/**
	 * The field name starts with capitals, so the accessors are getPOITypeText and setPOITypeText.
	 */
	private String POITypeText;
	private String extendedData;
	/**
	 * Both coordinates default to 0.0, so a result whose position was never set reads as 0, 0.
	 */
	private double longitude;
	private double latitude;
	private int id;
	private int distance;

	private int rating;
	private int ratingNumber;


	public String getAddress() {
		return address;
	}

	public int getBusinessEndHours() {
		return businessEndHours;
	}

	public int getBusinessEndMinute() {
		return businessEndMinute;
	}

	public int getBusinessStartHours() {
		return businessStartHours;
	}

	public int getBusinessStartMinute() {
		return businessStartMinute;
	}

	public int getDistance() {
		return distance;
	}

	public String getExtendedData() {
		return extendedData;
	}

	public int getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPOITypeText() {
		return POITypeText;
	}

	public int getRating() {
		return rating;
	}

	public int getRatingNumber() {
		return ratingNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBusinessEndHours(int businessEndHours) {
		this.businessEndHours = businessEndHours;
	}

	public void setBusinessEndMinute(int businessEndMinute) {
		this.businessEndMinute = businessEndMinute;
	}

	public void setBusinessStartHours(int businessStartHours) {
		this.businessStartHours = businessStartHours;
	}

	public void setBusinessStartMinute(int businessStartMinute) {
		this.businessStartMinute = businessStartMinute;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setExtendedData(String extendedData) {
		this.extendedData = extendedData;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPOITypeText(String pOITypeText) {
		// The parameter is spelled pOITypeText, so it does not shadow the field and the assignment
		// needs no this prefix.
		POITypeText = pOITypeText;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setRatingNumber(int ratingNumber) {
		this.ratingNumber = ratingNumber;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
