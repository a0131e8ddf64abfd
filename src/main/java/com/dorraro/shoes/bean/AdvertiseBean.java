/*
 * Serializable pair of an advertisement's target URL and its image URL, both set by the
 * constructor and changeable through setters.
 */
package com.dorraro.shoes.bean;

import java.io.Serializable;

public class AdvertiseBean implements Serializable {
	private String addUrl;
	private String imgUrl;
	
	public String getAddUrl() {
		return addUrl;
	}

	public void setAddUrl(String addUrl) {
		this.addUrl = addUrl;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public AdvertiseBean(String addr, String img) {
		this.addUrl = addr;
		this.imgUrl = img;
	}
	
	
}
