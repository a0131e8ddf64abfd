/*
 * Plain holder for one history entry, with every field, including date and type, kept as a string.
 */
package com.dorraro.shoes.bean;

/**
 * One past picture search: the stored picture (url, thumb), its type and date.
 */
public class HistoryBean {
	private String id;
	private String imageType;
	private String date;
	/**
	 * url and thumb are only strings; nothing is fetched or decoded here.
	 */
	private String url;
	private String thumb;
	private String source;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSource() {
		return source;
	}
}
