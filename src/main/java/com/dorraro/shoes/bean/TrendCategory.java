/*
 * Plain holder for one trend wall category, filled through setters; id and name can be read back,
 * while pid has only a setter.
 */
package com.dorraro.shoes.bean;

/**
 * A category of the trend wall.
 */
public class TrendCategory {
	private int id;
	private String name;
	private int pid;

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

	public void setPid(int pid) {
		this.pid = pid;
	}
}
