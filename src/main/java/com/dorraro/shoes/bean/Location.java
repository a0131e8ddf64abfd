/*
 * Result of a location lookup, holding either a position with range, age and address or an error
 * number with message; toString picks the form by errno.
 */
package com.dorraro.shoes.bean;

public class Location {
	public double lon;
	public double lat;
	public int range;
	public int age;
	public String addr;
	public int errno;
	public String errmsg;
	
	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * Error form: zeroes the position fields and leaves an empty address.
	 */
	public Location(int num, String msg) {
		this.errno = num;
		this.errmsg = msg;
		this.lon = 0;
		this.lat = 0;
		this.range = 0;
		this.age = 0;
		this.addr = "";
	}

	/**
	 * errno keeps its default 0 here, which makes toString print the position.
	 */
	public Location(double lat, double lon, int range, int age,
			String addr) {
		super();
		this.lat = lat;
		this.lon = lon;
		this.range = range;
		this.age = age;
		this.addr = addr;
	}

	public String toString() {
		return this.errno == 0 ? String.format(
				"lat&lon: %f, %f\nrange: %d m\nage: %d secs\naddr: %s", this.lat,
				this.lon, this.range, this.age, this.addr) : String.format(
				"error %d: %s", this.errno, this.errmsg);
	}
}
