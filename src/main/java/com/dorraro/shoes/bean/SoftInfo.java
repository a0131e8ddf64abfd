/*
 * Plain holder for an update answer: a message, a download url, the version offered and two flags.
 */
package com.dorraro.shoes.bean;

/**
 * The service's update notice for the installed version.
 */
public class SoftInfo {
	private String message;
	private String url;
	/**
	 * An integer, so versions compare numerically rather than as text.
	 */
	private int version;
	/**
	 * needUpdate and forceUpdate are independent flags; nothing here makes one imply the other.
	 */
	private boolean needUpdate;
	private boolean forceUpdate;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
