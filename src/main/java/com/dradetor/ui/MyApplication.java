/*
 * Holds state shared between screens for the app's lifetime: the logged-in user id that Login sets
 * and MyOpus reads, and order items and a photo file that screens store for later ones, such as
 * the work MyOpus hands on before starting Pay.
 */
package com.dradetor.ui;

import android.app.Application;

import com.dradetor.vo.DetailItem;

import java.io.File;

public class MyApplication extends Application {

	/**
	 * Stays null until a login succeeds; MyOpus treats null as the sign that it must open Login
	 * first.
	 */
	private String userId;
	private DetailItem diyOrder;
	private DetailItem buyOrder;
	private DetailItem myOpus;
	private File photoName;

	// Not getUserId: Context already has a getUserId() that returns an int.
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public DetailItem getDiyOrder() {
		return diyOrder;
	}

	public void setDiyOrder(DetailItem diyOrder) {
		this.diyOrder = diyOrder;
	}

	public DetailItem getBuyOrder() {
		return buyOrder;
	}

	public void setBuyOrder(DetailItem buyOrder) {
		this.buyOrder = buyOrder;
	}

	public File getPhotoName() {
		return photoName;
	}

	public void setPhotoName(File photoName) {
		this.photoName = photoName;
	}

	public DetailItem getMyOpus() {
		return myOpus;
	}

	public void setMyOpus(DetailItem myOpus) {
		this.myOpus = myOpus;
	}

}
