/*
 * One merchant product with price text, image URL, new and bargain flags, description and key;
 * only the description and image getters change what they return.
 */
package com.dorraro.shoes.bean;

/**
 * 商家商品
 * 
 */
public class MerchantGoodsBean {
	private int id;
	private String price;
	private String imageUrl;
	private boolean newProduction;
	private boolean bargain;
	private String itemdescription;
	private String uukey;
	
	
	/**
	 * Returns at most the first 8 characters: a 10-character description gives 8, a 5-character
	 * one comes back whole; a null description throws.
	 */
	public String getItemdescription() {
		return itemdescription.length()>8?itemdescription.substring(0, 8):itemdescription;
	}

	public void setItemdescription(String itemdescription) {
		this.itemdescription = itemdescription;
	}
	
	public String getUukey() {
		return uukey;
	}

	public void setUukey(String uukey) {
		this.uukey = uukey;
	}

	public String getImageUrl() {
		// Replaces only the first "default_size" with "100_75" and adds no host, unlike the
		// carousel bean; a null URL throws.
		return imageUrl.replaceFirst("default_size", "100_75");
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isNewProduction() {
		return newProduction;
	}

	public void setNewProduction(boolean newProduction) {
		this.newProduction = newProduction;
	}

	public boolean isBargain() {
		return bargain;
	}

	public void setBargain(boolean bargain) {
		this.bargain = bargain;
	}
	
	
}
