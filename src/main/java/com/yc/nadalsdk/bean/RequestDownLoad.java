package com.yc.nadalsdk.bean;

/**
 * One file to download: its url, the directory (ending with a separator) and the file name.
 */
public class RequestDownLoad {

	private String url;

	private String path;

	private String fileName;

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
