/*
 * A plain data holder: private fields, each read and written by its own getter and setter, with no
 * logic, checks or conversions. A caller fills one object with setters and reads it back field by
 * field. The only non-text field is imgs, a list of Ad.
 */
package com.ralvador.dream.bean;

import java.util.List;

/**
 * Data holder for a draw ("夺宝") item, also used for participant, rules and "my number" rows. Every
 * String field starts as "", so getters return "" until set. Prices such as allPrice and currentPrice
 * are integer text and must be parsed before use; lotteryTime is "yyyy-MM-dd HH:mm:ss".
 */
public class Indiana {
	/**
	 * The id is text like every other key here, so compare it with equals rather than ==.
	 */
	private String id = "";
	private String name = "";
	private String picture = "";
	/**
	 * "1" running, "2" waiting for the draw, "3" drawn. Compared as text.
	 */
	private String state = "";
	private String username = "";
	private String userid = "";
	private String userimg = "";
	private String number = "";
	private String winningNumber = "";
	private String winningName = "";
	private String lotteryTime = "";
	private String allPrice = "";
	private String currentPrice = "";
	private String participantId = "";
	private String count = "";
	/**
	 * Unlike the String fields, imgs starts null rather than as an empty list. A row built without
	 * setImgs hands callers null, so they must null-check before iterating.
	 */
	private List<Ad> imgs = null;
	private String content = "";
	private String createDate = "";
	private String isWinning = "";
	private String myNumber = "";
	private String userDate = "";
	private String userTime = "";
	private String userNumber = "";

	/**
	 * The getters have no fallback: once a setter is given null, the matching getter returns null
	 * rather than "".
	 */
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

	public String getState() {
		return state;
	}

	/**
	 * Any text is stored unchecked, so a value other than "1", "2" or "3" is kept as it is and no
	 * branch matches it.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getWinningNumber() {
		return winningNumber;
	}

	public void setWinningNumber(String winningNumber) {
		this.winningNumber = winningNumber;
	}

	public String getWinningName() {
		return winningName;
	}

	public void setWinningName(String winningName) {
		this.winningName = winningName;
	}

	public String getLotteryTime() {
		return lotteryTime;
	}

	/**
	 * The text is stored without checking its form. A caller that parses it must handle text that
	 * does not match the expected pattern.
	 */
	public void setLotteryTime(String lotteryTime) {
		this.lotteryTime = lotteryTime;
	}

	public String getAllPrice() {
		return allPrice;
	}

	/**
	 * The value stays text here. A non-numeric value such as "" passes through unnoticed and only
	 * fails where a caller parses it, for example with Integer.parseInt("").
	 */
	public void setAllPrice(String allPrice) {
		this.allPrice = allPrice;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIsWinning() {
		return isWinning;
	}

	public void setIsWinning(String isWinning) {
		this.isWinning = isWinning;
	}

	public String getMyNumber() {
		return myNumber;
	}

	public void setMyNumber(String myNumber) {
		this.myNumber = myNumber;
	}

	public String getUserDate() {
		return userDate;
	}

	/**
	 * userDate, userTime and userNumber are separate text fields. Nothing here joins them or
	 * checks their form.
	 */
	public void setUserDate(String userDate) {
		this.userDate = userDate;
	}

	public String getUserTime() {
		return userTime;
	}

	public void setUserTime(String userTime) {
		this.userTime = userTime;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}
}
