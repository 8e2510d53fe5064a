/*
 * Pairs a size with a list of URI strings; the setter keeps the list reference it is given.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class OlmFileBean {

	/**
	 * size has package access, unlike the private uris.
	 */
	long size;

	private List<String> uris;

	public long getSize() {
		return size;
	}

	public List<String> getUris() {
		return uris;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUris(List<String> uris) {
		this.uris = uris;
	}

}
