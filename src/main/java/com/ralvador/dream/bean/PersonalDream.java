package com.ralvador.dream.bean;

import java.util.List;

/**
 * Data holder for a personal dream, as a list item or in detail. Every String field starts as "", so
 * getters return "" until set. Numeric-looking values such as expectedValue, currentValue and
 * completeness are text, so any arithmetic must parse them first.
 */
public class PersonalDream {
	private String id = "";
	private String title = "";
	private String content = "";
	private String synopsis = "";
	private String picture = "";
	private String state = "";
	private String expectedValue = "";
	private String currentValue = "";
	private String completeness = "";
	private String defaultAmount = "";
	private String supportNum = "";
	private String daty = "";
	private String userid = "";
	private String username = "";
	private String userimg = "";
	private String shareUrl = "";
	/**
	 * "0" means the user has not supported this dream yet.
	 */
	private String isSupport = "";
	/**
	 * Lists start as null rather than empty, so callers must null-check them before iterating.
	 */
	private List<Ad> imgs = null;
	/**
	 * Each entry is "label,value". Starts as null, like imgs.
	 */
	private List<String> allots = null;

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getCompleteness() {
		return completeness;
	}

	public void setCompleteness(String completeness) {
		this.completeness = completeness;
	}

	public String getDefaultAmount() {
		return defaultAmount;
	}

	public void setDefaultAmount(String defaultAmount) {
		this.defaultAmount = defaultAmount;
	}

	public String getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}

	public String getDaty() {
		return daty;
	}

	public void setDaty(String daty) {
		this.daty = daty;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Ad> getImgs() {
		return imgs;
	}

	/**
	 * Keeps the reference it is given; null is accepted.
	 */
	public void setImgs(List<Ad> imgs) {
		this.imgs = imgs;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getAllots() {
		return allots;
	}

	/**
	 * Keeps the reference it is given; null is accepted.
	 */
	public void setAllots(List<String> allots) {
		this.allots = allots;
	}
}
