/*
 * Plain data holder for one shoe listing: identifiers, title, a price range kept as text, images,
 * attribute strings, a shelf flag and a hit count. The constructor fills only id, uukey, title,
 * both prices and the image array; every other field keeps its Java default until its setter runs.
 * Getters and setters just read and write fields, with no checks or conversion.
 */
package com.dorraro.shoes.bean;

import java.util.Date;

public class ShoesBean {
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUukey() {
		return uukey;
	}

	public void setUukey(String uukey) {
		this.uukey = uukey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArno() {
		return arno;
	}

	public void setArno(String arno) {
		this.arno = arno;
	}

	public String getMin_price() {
		return min_price;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public String getMax_price() {
		return max_price;
	}

	public void setMax_price(String max_price) {
		this.max_price = max_price;
	}

	public int getStore_num() {
		return store_num;
	}

	public void setStore_num(int store_num) {
		this.store_num = store_num;
	}

	public Date getStore_time() {
		return store_time;
	}

	public void setStore_time(Date store_time) {
		this.store_time = store_time;
	}

	public String getList_img() {
		return list_img;
	}

	public void setList_img(String list_img) {
		this.list_img = list_img;
	}

	/**
	 * Returns the stored array itself, so a caller changing its elements changes this bean;
	 * getSize works the same way.
	 */
	public String[] getAll_img() {
		return all_img;
	}

	/**
	 * Keeps the caller's array as given, so later edits through the caller's reference show up
	 * here too.
	 */
	public void setAll_img(String[] all_img) {
		this.all_img = all_img;
	}

	public String getToe() {
		return toe;
	}

	public void setToe(String toe) {
		this.toe = toe;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public String getPopular() {
		return popular;
	}

	public void setPopular(String popular) {
		this.popular = popular;
	}

	public String getTube() {
		return tube;
	}

	public void setTube(String tube) {
		this.tube = tube;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getHeel() {
		return heel;
	}

	public void setHeel(String heel) {
		this.heel = heel;
	}

	public String[] getSize() {
		return size;
	}

	public void setSize(String[] size) {
		this.size = size;
	}

	/**
	 * is_shelf is a short, so a caller holding an int value must cast it.
	 */
	public short getIs_shelf() {
		return is_shelf;
	}

	public void setIs_shelf(short is_shelf) {
		this.is_shelf = is_shelf;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getImg_type() {
		return img_type;
	}

	public void setImg_type(String img_type) {
		this.img_type = img_type;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	/**
	 * Prices stay strings, so no numeric check or min-below-max order is applied; arno, list_img,
	 * size and the attribute strings start as null.
	 */
	public ShoesBean(String id, String uukey, String title, String min_price,
			String max_price, String[] all_img) {
		this.id = id;
		this.uukey = uukey;
		this.title = title;
		this.min_price = min_price;
		this.max_price = max_price;
		this.all_img = all_img;
	}

	private String id;
	private String uukey;
	private String title;
	private String arno;
	private String min_price;
	private String max_price;
	/**
	 * store_num, is_shelf and hits read as 0 until set, and store_time as null.
	 */
	private int store_num;
	private Date store_time;
	private String list_img;
	private String[] all_img;

	private String toe;
	private String close;
	private String popular;
	private String tube;
	private String season;
	private String material;
	private String heel;
	private String[] size;
	private short is_shelf;
	private String type;
	private String brand;
	private String style;
	private String feature;
	private String img_type;
	private int hits;
}
