package com.ralvador.dream.bean;

/**
 * Data holder for a scratch ticket ("抵用券"). Every field starts as "", so getters return "" until
 * set. The flags isWinning and isOperate are text.
 */
public class Ticket {
	private String id = "";
	private String title = "";
	private String synopsis = "";
	private String picture = "";
	private String contentId = "";
	/**
	 * Only "0" means the ticket lost.
	 */
	private String isWinning = "";
	/**
	 * "0" means not scratched yet.
	 */
	private String isOperate = "";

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

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getIsWinning() {
		return isWinning;
	}

	public void setIsWinning(String isWinning) {
		this.isWinning = isWinning;
	}

	public String getIsOperate() {
		return isOperate;
	}

	public void setIsOperate(String isOperate) {
		this.isOperate = isOperate;
	}
}
