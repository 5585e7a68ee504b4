package com.ralvador.dream.bean;

/**
 * Data holder for a picture, banner or type entry. Every field starts as "", so getters return ""
 * until set. picture is an image URL used as it is.
 */
public class Ad {
	private String id = "";
	private String name = "";
	private String picture = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
