/*
 * Plain serializable holder for the id, picture URL and model name that product rows share.
 * Subclasses add their own fields, and every getter returns null until its setter has run.
 */
package com.dradetor.vo;

import java.io.Serializable;

/**
 * Fields shared by every product record: the id, the picture URL and the phone model.
 */
public class ProductBaseItem implements Serializable {
	private String id;
	private String picUrl;
	private String modelName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
