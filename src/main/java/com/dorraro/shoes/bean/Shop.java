/*
 * Plain holder for a shop, filled through setters. The rating is kept as two counts, so the
 * average is total divided by num: total 42 over num 10 gives 4.2. num 0 needs checking before
 * dividing.
 */
package com.dorraro.shoes.bean;

import java.util.LinkedList;

/**
 * A shop with its place, rating (total over num) and, on its detail page, its comments.
 */
public class Shop {
	private int id;
	private String name;
	private String address;
	/**
	 * Degrees as doubles; a map point needs them as integers times 1E6, the conversion OverItemT
	 * makes for its own coordinates.
	 */
	private double lat;
	private double lon;
	private String logo;
	private String notice;
	/**
	 * Both are ints, so total / num in int arithmetic truncates: 42 / 10 gives 4. Convert to
	 * double first.
	 */
	private int num;
	private int total;
	private String open_time;
	private String phone;
	private String summary;
	private boolean interest;
	private boolean commented;
	/**
	 * Set from outside; nothing here computes it from lat and lon.
	 */
	private double distance;
	/**
	 * Null until setList is called, so readers must check before iterating.
	 */
	private LinkedList<Comment> list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isInterest() {
		return interest;
	}

	public void setInterest(boolean interest) {
		this.interest = interest;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public LinkedList<Comment> getList() {
		return list;
	}

	public void setList(LinkedList<Comment> list) {
		this.list = list;
	}
}
