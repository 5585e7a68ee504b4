package com.ralvador.dream.bean;

import java.util.List;

/**
 * Data holder for a comment row, or for the header and placeholder rows of a dream-circle detail.
 * Every String field starts as "", so getters return "" until set.
 */
public class Discuss {
	private String id = "";
	private String userId = "";
	private String userName = "";
	private String userImg = "";
	private String content = "";
	private String releaseTime = "";
	private String distance = "";
	/**
	 * This is the only field that starts as null rather than empty, so callers must null-check it
	 * before iterating.
	 */
	private List<String> imgs = null;
	private String commentHead = "";
	private String commentId = "";
	private String commentName = "";
	private String money = "";
	/**
	 * "2" marks a reply to commentName.
	 */
	private String type = "";
	/**
	 * Row kind: 0 header, 1 comment, 2 placeholder. Starts as 0.
	 */
	private int itemType = 0;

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

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getImgs() {
		return imgs;
	}

	/**
	 * Keeps the reference it is given; null is accepted.
	 */
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public String getCommentHead() {
		return commentHead;
	}

	public void setCommentHead(String commentHead) {
		this.commentHead = commentHead;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
