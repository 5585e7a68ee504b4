package com.ralvador.dream.bean;

import java.util.List;

/**
 * Data holder for a dream or event list item. Every String field starts as "", so getters return ""
 * until set. Numeric-looking values such as expectedValue, currentValue and support are text, so any
 * arithmetic must parse them first. releaseTiem keeps its original spelling.
 */
public class Dream {
	private String id = "";
	private String title = "";
	private String content = "";
	private String synopsis = "";
	private String picture = "";
	private String expectedValue = "";
	private String currentValue = "";
	private String support = "";
	private String praise = "";
	private String releaseTiem = "";
	private String daty = "";
	private String state = "";
	private String defaultAmount = "";
	/**
	 * "1" official event, "2" personal dream, "3" public-welfare project.
	 */
	private String type = "";
	/**
	 * This is the only field that starts as null rather than empty, so callers must null-check it
	 * before iterating.
	 */
	private List<String> listImgs = null;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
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

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getReleaseTiem() {
		return releaseTiem;
	}

	public void setReleaseTiem(String releaseTiem) {
		this.releaseTiem = releaseTiem;
	}

	public String getDaty() {
		return daty;
	}

	public void setDaty(String daty) {
		this.daty = daty;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDefaultAmount() {
		return defaultAmount;
	}

	public void setDefaultAmount(String defaultAmount) {
		this.defaultAmount = defaultAmount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getListImgs() {
		return listImgs;
	}

	/**
	 * Keeps the reference it is given; null is accepted.
	 */
	public void setListImgs(List<String> listImgs) {
		this.listImgs = listImgs;
	}
}
