/*
 * Plain holder for one coupon; the two time strings are kept as text and shown unparsed by
 * CuponAdapter.
 */
package com.dorraro.shoes.bean;

/**
 * A shop's coupon with its validity from start_time to end_time.
 */
public class Cupon {
	private int id;
	private String name;
	private String content;
	/**
	 * Kept as the text received, so any comparison or reformatting needs parsing first.
	 */
	private String start_time;
	private String end_time;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
