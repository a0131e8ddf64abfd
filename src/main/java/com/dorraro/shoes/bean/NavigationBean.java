/*
 * Immutable pair of a grid cell's label and its drawable resource id, both set once in the
 * constructor.
 */
package com.dorraro.shoes.bean;

/**
 * One cell of the home grid: its text and its background drawable.
 */
public class NavigationBean {
	private String text;
	private int imgId;

	public NavigationBean(String text, int imgId) {
		this.text = text;
		this.imgId = imgId;
	}

	public String getText() {
		return text;
	}

	public int getImgId() {
		return imgId;
	}
}
