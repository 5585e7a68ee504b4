/*
 * Holds one official event as plain fields with getters and setters, and has no other logic. It
 * repeats the dream fields from id through synopsis. It adds content, support text, an
 * explanation, an activity title, merchant name and image, completeness, a default amount, a share
 * link, a support flag and a list of Ad objects. Every String field starts empty, so its getter
 * returns null only if a setter was given null.
 */
package com.ralvador.dream.bean;

import java.util.List;

public class OfficialEvents {
	private String id = "";
	private String title = "";
	private String expectedValue = "";
	private String currentValue = "";
	private String picture = "";
	private String daty = "";
	private String dreamType = "";
	private String state = "";
	private String synopsis = "";
	private String content = "";
	/**
	 * Unlike the String fields, imgs starts as null, so getImgs returns null until setImgs is
	 * called. setImgs stores the given list itself, so later changes made to that list show
	 * through here.
	 */
	private List<Ad> imgs = null;
	private String support = "";
	private String explain = "";
	private String activityTitle = "";
	private String merchantName = "";
	private String merchantImg = "";
	/**
	 * completeness and defaultAmount are strings too, so callers must parse them if they need
	 * numbers.
	 */
	private String completeness = "";
	private String defaultAmount = "";
	private String shareUrl = "";
	/**
	 * isSupport is a string, not a boolean. This class neither sets nor checks its values.
	 */
	private String isSupport = "";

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Ad> getImgs() {
		return imgs;
	}

	public void setImgs(List<Ad> imgs) {
		this.imgs = imgs;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantImg() {
		return merchantImg;
	}

	public void setMerchantImg(String merchantImg) {
		this.merchantImg = merchantImg;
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
}
