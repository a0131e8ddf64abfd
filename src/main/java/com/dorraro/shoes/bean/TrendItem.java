/*
 * Plain holder for one trend wall entry, filled field by field through setters; image_url and
 * redirect_url have getters, while id and name can only be set.
 */
package com.dorraro.shoes.bean;

/**
 * A picture of the trend wall and the page it leads to.
 */
public class TrendItem {
	private int id;
	private String name;
	private String image_url;
	private String redirect_url;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}
}
