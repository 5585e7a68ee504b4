package com.ralvador.dream.bean;

/**
 * Data holder for a message-centre row or a system news item. Every field starts as "", so getters
 * return "" until set.
 */
public class Message {
	private String id = "";
	private String title = "";
	private String content = "";
	private String releaseTime = "";
	/**
	 * "0" means read; any other text means new.
	 */
	private String isNew = "";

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

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}
