/*
 * Plain data holder for one product's details, adding price, number, technique, neighbouring item
 * ids, a count, a DIY flag and a position index to ProductBaseItem through getters and setters.
 */
package com.dradetor.vo;

public class DetailItem extends ProductBaseItem {
	private String price;
	private String proNum;
	private String tech;
	/**
	 * nextId and prevId hold the ids of the adjacent items as strings.
	 */
	private String nextId;
	private String prevId;
	private int count;
	// 是否diy0:否,1：是
	private int isDiy = 1;
	
	private int currentIndex ;
	
	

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

	public String getTech() {
		return tech;
	}

	public void setTech(String tech) {
		this.tech = tech;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getPrevId() {
		return prevId;
	}

	public void setPrevId(String prevId) {
		this.prevId = prevId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the flag as an int, 1 unless setDiy changes it; per the field's note, 0 means no and
	 * 1 means yes.
	 */
	public int isDiy() {
		return isDiy;
	}

	public void setDiy(int isDiy) {
		this.isDiy = isDiy;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	
	
	
	
}
