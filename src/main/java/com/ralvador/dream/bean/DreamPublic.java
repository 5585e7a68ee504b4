/*
 * Holds one dream entry as text fields with getters and setters, and has no other logic. Every
 * field starts as an empty string, so a getter returns null only after its setter was given null.
 */
package com.ralvador.dream.bean;

public class DreamPublic {
	private String id = "";
	private String title = "";
	/**
	 * Amounts such as expectedValue and currentValue, and the count in supportNum, are kept as
	 * strings as well. Callers must parse them before doing any arithmetic or comparison.
	 */
	private String expectedValue = "";
	private String currentValue = "";
	private String picture = "";
	private String daty = "";
	private String dreamType = "";
	private String state = "";
	private String synopsis = "";
	private String supportNum = "";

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

	public String getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(String expectedValue) {
		this.expectedValue = expectedValue;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDaty() {
		return daty;
	}

	public void setDaty(String daty) {
		this.daty = daty;
	}

	public String getDreamType() {
		return dreamType;
	}

	public void setDreamType(String dreamType) {
		this.dreamType = dreamType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}
}
