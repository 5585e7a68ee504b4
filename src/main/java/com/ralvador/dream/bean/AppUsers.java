/*
 * A plain mutable bean with no logic: each of its twenty String fields has one getter and one
 * setter that read or replace it directly, with no validation, trimming or conversion. Setters
 * accept null, so a getter returns "" only while its field was never set or was set to "".
 * Anything filled from outside still needs a null check before use.
 */
package com.ralvador.dream.bean;

/**
 * Data holder for a user profile or a followed user. Every field starts as "", so getters return ""
 * until set. Flags such as systemMessage, isCoupon and isConcern are text and compared as text.
 */
public class AppUsers {
	/**
	 * Separate from userid; nothing here ties the two together, so each caller decides which one
	 * identifies the user.
	 */
	private String id = "";
	private String userid = "";
	private String name = "";
	private String userimg = "";
	private String phone = "";
	private String sex = "";
	/**
	 * Free text; no date format is checked or enforced when it is set.
	 */
	private String birthday = "";
	private String hobby = "";
	private String address = "";
	private String introduction = "";
	private String createDate = "";
	private String userintegeral = "";
	private String userconcern = "";
	/**
	 * If read as a number, parse it first; the "" default makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private String couponCount = "";
	private String isCoupon = "";
	private String isConcern = "";
	private String systemMessage = "";
	private String mengkeMessage = "";
	private String userMessage = "";
	/**
	 * Like birthday, plain text with no parsed form kept alongside it.
	 */
	private String time = "";

	public String getId() {
		return id;
	}

	/**
	 * Overwrites the previous id outright; nothing stops it from changing after the object is in
	 * use.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUserintegeral() {
		return userintegeral;
	}

	public void setUserintegeral(String userintegeral) {
		this.userintegeral = userintegeral;
	}

	public String getUserconcern() {
		return userconcern;
	}

	public void setUserconcern(String userconcern) {
		this.userconcern = userconcern;
	}

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

	public String getIsCoupon() {
		return isCoupon;
	}

	/**
	 * Stores the flag text exactly as given, so a comparison against "1" fails for " 1" or "01".
	 */
	public void setIsCoupon(String isCoupon) {
		this.isCoupon = isCoupon;
	}

	public String getIsConcern() {
		return isConcern;
	}

	public void setIsConcern(String isConcern) {
		this.isConcern = isConcern;
	}

	public String getSystemMessage() {
		return systemMessage;
	}

	public void setSystemMessage(String systemMessage) {
		this.systemMessage = systemMessage;
	}

	public String getMengkeMessage() {
		return mengkeMessage;
	}

	public void setMengkeMessage(String mengkeMessage) {
		this.mengkeMessage = mengkeMessage;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
