package com.ralvador.dream.bean;

import java.util.List;

/**
 * Data holder for a "dream well" card (public dreams). Every String field starts as "", so getters
 * return "" until set. Numeric-looking values such as expectedValue and praiseCount are text, so any
 * arithmetic must parse them first.
 */
public class DreamWell {
	private String id = "";
	private String userId = "";
	private String userName = "";
	private String userImg = "";
	private String title = "";
	private String synopsis = "";
	private String picture = "";
	private String expectedValue = "";
	private String currentValue = "";
	private String praiseCount = "";
	private String releaseTime = "";
	private String daty = "";
	private String distance = "";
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getDaty() {
		return daty;
	}

	public void setDaty(String daty) {
		this.daty = daty;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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
