/*
 * Holds a size, a list of URI strings and the int zoom level they belong to, each with a plain
 * getter and setter.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class OlmZoomBean {

	private long size;

	private List<String> uris;

	/**
	 * Defaults to 0 until setZoom is called.
	 */
	private int zoom;

	public long getSize() {
		return size;
	}

	public List<String> getUris() {
		return uris;
	}

	public int getZoom() {
		return zoom;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUris(List<String> uris) {
		this.uris = uris;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

}
