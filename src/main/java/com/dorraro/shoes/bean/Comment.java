/*
 * Plain data holder for one shop comment, filled through setters and read through getters.
 */
package com.dorraro.shoes.bean;

/**
 * A shop comment: the user's message, its score (1 to 5), its time and the shop's reply.
 */
public class Comment {
	private int id;
	private String message;
	/**
	 * The shop's answer; it stays null until setReply is called.
	 */
	private String reply;
	private String time;
	/**
	 * Stored as given; no range check happens here.
	 */
	private int score;

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
