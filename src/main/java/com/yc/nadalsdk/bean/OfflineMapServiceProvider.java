/*
 * Wraps one int that selects the offline-map provider, with constants for its two named values.
 */
package com.yc.nadalsdk.bean;

public class OfflineMapServiceProvider {

	public static final int PROVIDER_YXL = 0;
	public static final int PROVIDER_AMAP = 1;
	
	
	/**
	 * Starts at 0, equal to PROVIDER_YXL, so an unset object reads as that provider.
	 */
	private int serviceProvider;

	public int getServiceProvider() {
		return serviceProvider;
	}
	public void setServiceProvider(int serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
}
