/*
 * Adds num, price and proNum as strings to the inherited fields. Nothing is parsed or checked, and
 * each stays null until set.
 */
package com.dradetor.vo;

/**
 * A product line of an order's detail.
 */
public class OrderDetailItem extends ProductBaseItem {
	private String num;
	private String price;
	private String proNum;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProNum() {
		return proNum;
	}

	public void setProNum(String proNum) {
		this.proNum = proNum;
	}
}
