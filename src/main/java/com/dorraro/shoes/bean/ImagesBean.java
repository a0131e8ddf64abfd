/*
 * Holds one carousel item and reshapes fields for display when read: brand and description are cut
 * to fixed lengths, and the image path becomes a full URL with a resized name.
 */
package com.dorraro.shoes.bean;

/**
 * 轮播项目类
 * 
 */
public class ImagesBean {
	private String id;
	private String brand;
	private String price;
	private String artno;
	private String imageUrl;
	private String uukey;
	private String itemdescription;

	public String getItemdescription() {
		// Returns at most 8 characters, so a 10-character description yields its first 8; throws
		// if the description is null.
		return itemdescription.length()>8?itemdescription.substring(0, 8):itemdescription;
	}

	public void setItemdescription(String itemdescription) {
		this.itemdescription = itemdescription;
	}
	
	/**
	 * id is not taken here and stays null until setId.
	 */
	public ImagesBean(String brand,String uukey,String image,String price,String artno,String itemdescription){
		this.brand = brand;
		this.imageUrl = image;
		this.price = price;
		this.artno = artno;
		this.uukey = uukey;
		this.itemdescription=itemdescription;
	}

	public String getUukey() {
		return uukey;
	}

	public void setUukey(String uukey) {
		this.uukey = uukey;
	}

	public String getImageUrl() {
		// Prepends the fixed image host and replaces only the first "default_size" with "100_75",
		// so "a/default_size.jpg" becomes the host plus "a/100_75.jpg".
		return "http://img.shoemall.example/"+imageUrl.replaceFirst("default_size", "100_75");
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getBrand() {
		// Cut to 6 characters; toString uses the raw brand and image path instead.
		return brand.length()>6?brand.substring(0, 6):brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getArtno() {
		return artno;
	}

	public void setArtno(String artno) {
		this.artno = artno;
	}

	public String toString(){
		return brand + "-" + imageUrl;
	}
}
