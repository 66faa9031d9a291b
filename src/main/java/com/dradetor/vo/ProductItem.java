/*
 * Adds only the proNum string to the shared product fields, and it stays null until set.
 */
package com.dradetor.vo;

/**
 * A product row of a list reply.
 */
public class ProductItem extends ProductBaseItem {
	private String proNum;

	public String getProNum() {
		return proNum;
	}

	public void setProNum(String proNum) {
		this.proNum = proNum;
	}
}
