/*
 * Adds a price, kept as the text received, to the id and title from CategoryItem.
 */
package com.dradetor.vo;

/**
 * A phone model that DIY cases are made for, with its DIY price.
 */
public class DiyMobileType extends CategoryItem {
	private String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
