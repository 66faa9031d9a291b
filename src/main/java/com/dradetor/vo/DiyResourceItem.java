/*
 * Keeps the list it is given, not a copy. getResourceList returns that same object, so a change
 * made through either reference shows in both.
 */
package com.dradetor.vo;

import java.util.ArrayList;

/**
 * A DIY model's name and the URLs of its three pictures: overlay, phone back and mask.
 */
public class DiyResourceItem {
	private String name;
	private ArrayList<String> resourceList;

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getResourceList() {
		return resourceList;
	}

	public void setResourceList(ArrayList<String> resourceList) {
		this.resourceList = resourceList;
	}
}
