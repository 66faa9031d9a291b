package com.dradetor.vo;

/**
 * A phone model that DIY cases are made for, with its DIY price.
 */
public class DiyMobileType {
	private String id;
	private String title;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
