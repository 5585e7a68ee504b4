package com.ralvador.dream.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data holder for a dream-circle post. Every String field starts as "", so getters return "" until
 * set. Counts such as browseCount and commentCount are text.
 */
public class DreamGuestCircle {
	private String id = "";
	private String userid = "";
	private String userName = "";
	private String userimg = "";
	private String content = "";
	private String releaseTime = "";
	private String distance = "";
	private String browseCount = "";
	private String commentCount = "";
	/**
	 * Only "1" counts as followed.
	 */
	private String isConcern = "";
	/**
	 * Set to "1" locally once the user has followed from this post.
	 */
	private String isFlag = "";
	/**
	 * This is the only field that starts as null rather than empty, so callers must null-check it
	 * before iterating.
	 */
	private List<String> imgs = null;
	/**
	 * The number of images, used as the row kind. Starts as 0.
	 */
	private int itemType = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(String browseCount) {
		this.browseCount = browseCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getIsConcern() {
		return isConcern;
	}

	public void setIsConcern(String isConcern) {
		this.isConcern = isConcern;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

	/**
	 * Returns the stored list itself. Callers always store an ArrayList, which this casts back.
	 */
	public ArrayList<String> getImgs() {
		return (ArrayList<String>) imgs;
	}

	/**
	 * Keeps the reference it is given; null is accepted.
	 */
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
